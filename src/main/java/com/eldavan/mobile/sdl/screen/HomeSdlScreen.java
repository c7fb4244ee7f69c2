/*
 * Drives the MEDIA-template home screen on the head unit. buildScreen switches the layout to MEDIA
 * in a screen-manager transaction. When that commit returns, it notifies SdlModule's event
 * dispatcher and subscribes the play/pause and seek hardware buttons. showDefaultData and
 * showSelectedServiceData each fill the primary graphic and text fields in their own transaction,
 * and the default path then redraws the soft buttons. updateButtons builds the soft-button row
 * through generateSoftButton, sends it as one Show request and reports the outcome through logger,
 * which shows toasts only in debug mode.
 */
package com.eldavan.mobile.sdl.screen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.eldavan.mobile.R;
import com.eldavan.mobile.sdl.SdlModule;
import com.eldavan.mobile.sdl.SdlService;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.file.filetypes.SdlArtwork;
import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.Image;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.SubscribeButton;
import com.smartdevicelink.proxy.rpc.TemplateConfiguration;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.FileType;
import com.smartdevicelink.proxy.rpc.enums.ImageType;
import com.smartdevicelink.proxy.rpc.enums.PredefinedLayout;
import com.smartdevicelink.proxy.rpc.enums.SoftButtonType;
import com.smartdevicelink.proxy.rpc.listeners.OnMultipleRequestListener;
import com.smartdevicelink.proxy.rpc.listeners.OnRPCResponseListener;
import com.smartdevicelink.util.CorrelationIdGenerator;

import java.util.ArrayList;
import java.util.List;

public class HomeSdlScreen extends CustomSdlScreen {

    // Button Ids
    public static final int BUTTON_RECENTLY_PLAYED_ID = 10001;
    public static final int BUTTON_RECOMMENDED_ID = 10002;
    public static final int BUTTON_FAVOURITES_ID = 10003;
    public static final int BUTTON_LOCAL_RADIOS_ID = 10004;
    /**
     * The two heart IDs are alternatives: updateButtons adds at most one of them, chosen by its
     * fill flag.
     */
    public static final int BUTTON_HEART_EMPTY_ID = 10005;
    public static final int BUTTON_HEART_FILL_ID = 10006;

    /**
     * Dynamic image names, each referring to a file on the head unit by name rather than a
     * built-in static image; MenuSdlScreen reuses the two plain menu names as submenu icons.
     */
    public static final String BUTTON_FAVOURITES_STATE_EMPTY = "heart_empty";
    public static final String BUTTON_FAVOURITES_STATE_FILL = "heart_fill";
    public static final String BUTTON_FAVOURITES_MENU = "heart_empty_menu";
    public static final String BUTTON_FAVOURITES_MENU_HIGHLIGHTED = "heart_empty_menu_highlighted";
    public static final String BUTTON_LOCAL_RADIOS_MENU = "local_radios_position";
    public static final String BUTTON_LOCAL_RADIOS_MENU_HIGHLIGHTED = "local_radios_position_highlighted";

    /**
     * Static, so one value is shared by every HomeSdlScreen instance.
     */
    public static Boolean hasWelcomeSpeech = false;

    public HomeSdlScreen(SdlManager sdlManager, Context context) {
        super(sdlManager, context);
    }

    @Override
    public void buildScreen() {
        try {
            // Set Home Screen Template
            sdlManager.getScreenManager().beginTransaction();
            TemplateConfiguration tc = new TemplateConfiguration().setTemplate(PredefinedLayout.MEDIA.toString());
            // The per-change callback is empty; completion is handled only in the commit callback
            // below.
            sdlManager.getScreenManager().changeLayout(tc, s -> {});
            // The success flag s is not checked, so both steps run whatever the outcome of the
            // transaction.
            sdlManager.getScreenManager().commit(s -> {
                SdlModule.eventDispatcher.onTemplateReady();
                subscribeMediaButtons();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDefaultData() {

        sdlManager.getScreenManager().beginTransaction();

        // The app icon comes from a bundled drawable under the fixed file name app_icon.
        SdlArtwork artwork = new SdlArtwork("app_icon", FileType.GRAPHIC_PNG, R.drawable.new_app_icon_red, true);
        sdlManager.getScreenManager().setPrimaryGraphic(artwork);
        sdlManager.getScreenManager().setTextField1(context.getString(R.string.app_name));

        // The soft buttons are redrawn only after this commit: no heart button, and the button
        // whose ID equals SdlService.currentlyPlayingQueue is highlighted.
        sdlManager.getScreenManager().commit(s -> {
            updateButtons(false, false, SdlService.currentlyPlayingQueue);
        });

    }

    public void showSelectedServiceData(String title, String subtitle, byte[] imageData) {

        sdlManager.getScreenManager().beginTransaction();

        // The title doubles as the artwork's file name; both text fields are replaced in the same
        // transaction.
        SdlArtwork artwork = new SdlArtwork(title, FileType.GRAPHIC_PNG, imageData, false);
        sdlManager.getScreenManager().setPrimaryGraphic(artwork);

        sdlManager.getScreenManager().setTextField1(title);
        sdlManager.getScreenManager().setTextField2(subtitle);

        sdlManager.getScreenManager().commit(success -> {});

    }
    /**
     * Sends the three SubscribeButton requests as one batch so that presses of play/pause, seek
     * left and seek right reach the app. Every listener callback is empty, so a failed
     * subscription produces no signal here.
     */
    private void subscribeMediaButtons() {

        List<RPCRequest> rpcRequests = new ArrayList<>();

        SubscribeButton playPause = new SubscribeButton();
        playPause.setButtonName(ButtonName.PLAY_PAUSE);
        rpcRequests.add(playPause);

        SubscribeButton seekLeftButton = new SubscribeButton();
        seekLeftButton.setButtonName(ButtonName.SEEKLEFT);
        rpcRequests.add(seekLeftButton);

        SubscribeButton seekRightButton = new SubscribeButton();
        seekRightButton.setButtonName(ButtonName.SEEKRIGHT);
        rpcRequests.add(seekRightButton);

        sdlManager.sendRPCs(rpcRequests, new OnMultipleRequestListener() {
            @Override
            public void onUpdate(int remainingRequests) {  }
            @Override
            public void onFinished() {  }
            @Override
            public void onResponse(int correlationId, RPCResponse response) {  }
        });
    }

    /**
     * Rebuilds the whole soft-button row and sends it in a single Show. The four menu buttons are
     * always present in fixed order. highlightedId is unboxed for each == comparison, so null
     * throws NullPointerException, and an ID that matches none leaves all four plain. Example:
     * 10003 highlights only Favourites and gives it its highlighted image.
     */
    public void updateButtons(Boolean showHeartButton, Boolean fill, Integer highlightedId) {

        ArrayList<SoftButton> softButtons = new ArrayList<>();

        // Recently played
        softButtons.add(generateSoftButton(
                BUTTON_RECENTLY_PLAYED_ID,
                "0x10",
                highlightedId == BUTTON_RECENTLY_PLAYED_ID));

        // Recommended
        softButtons.add(generateSoftButton(
                BUTTON_RECOMMENDED_ID,
                "0x95",
                highlightedId == BUTTON_RECOMMENDED_ID));

        // Favourites
        softButtons.add(generateSoftButton(
                BUTTON_FAVOURITES_ID,
                "",
                highlightedId == BUTTON_FAVOURITES_ID));

        // Local Radios
        softButtons.add(generateSoftButton(
                BUTTON_LOCAL_RADIOS_ID,
                "",
                highlightedId == BUTTON_LOCAL_RADIOS_ID));

        // The heart is a fifth button only when requested: the filled one uses
        // BUTTON_HEART_FILL_ID and is highlighted, and the empty one uses BUTTON_HEART_EMPTY_ID
        // and is not. Both flags are unboxed, so neither may be null.
        if (showHeartButton) {
            if (fill) {
                softButtons.add(generateSoftButton(BUTTON_HEART_FILL_ID, "", true));
            } else {
                softButtons.add(generateSoftButton(BUTTON_HEART_EMPTY_ID, "", false));
            }
        }

        Show show = new Show();
        show.setSoftButtons(softButtons);
        // A fresh correlation ID ties the response listener below to this request.
        show.setCorrelationID(CorrelationIdGenerator.generateId());
        show.setOnRPCResponseListener(new OnRPCResponseListener() {
            @Override
            public void onResponse(int correlationId, RPCResponse response) {
                if (response.getSuccess()) {
                    logger("Successfully showed.");
                } else {
                    logger("Show request was rejected.");
                }
            }
        });
        // Sent directly, outside any ScreenManager transaction.
        sdlManager.sendRPC(show);
    }

    /**
     * Every button is image-only. The four dynamic-image IDs pick a fixed image name and ignore
     * staticText, so the empty string their callers pass is never used. Any other ID uses
     * staticText as a static image value. For Favourites and Local Radios the highlighted flag
     * also swaps in the highlighted image, and for every ID it sets the highlight state.
     */
    private SoftButton generateSoftButton(int id, String staticText, Boolean highlighted) {

        SoftButton btn = new SoftButton();
        btn.setSoftButtonID(id);
        btn.setType(SoftButtonType.SBT_IMAGE);

        if (id == BUTTON_HEART_EMPTY_ID) {
            btn.setImage(new Image(BUTTON_FAVOURITES_STATE_EMPTY, ImageType.DYNAMIC));
        }
        else if (id == BUTTON_HEART_FILL_ID) {
            btn.setImage(new Image(BUTTON_FAVOURITES_STATE_FILL, ImageType.DYNAMIC));
        }
        else if (id == BUTTON_FAVOURITES_ID) {
            if (highlighted) {
                btn.setImage(new Image(BUTTON_FAVOURITES_MENU_HIGHLIGHTED, ImageType.DYNAMIC));
            } else {
                btn.setImage(new Image(BUTTON_FAVOURITES_MENU, ImageType.DYNAMIC));
            }
        }
        else if (id == BUTTON_LOCAL_RADIOS_ID) {
            if (highlighted) {
                btn.setImage(new Image(BUTTON_LOCAL_RADIOS_MENU_HIGHLIGHTED, ImageType.DYNAMIC));
            } else {
                btn.setImage(new Image(BUTTON_LOCAL_RADIOS_MENU, ImageType.DYNAMIC));
            }
        }
        else {
            btn.setImage(new Image(staticText, ImageType.STATIC));
        }
        btn.setIsHighlighted(highlighted);

        return btn;
    }

    /**
     * Writes the static flag shared by every instance.
     */
    public static void setHasWelcomeSpeech(Boolean hasWelcomeSpeech) {
        HomeSdlScreen.hasWelcomeSpeech = hasWelcomeSpeech;
    }

    /**
     * Shows a toast only when SdlModule.debugWithToast is set. The toast is posted to the main
     * looper so it runs on the main thread whichever thread calls logger, such as an RPC response
     * callback.
     */
    private void logger(String message) {
        if (SdlModule.debugWithToast) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        }
    }

}
