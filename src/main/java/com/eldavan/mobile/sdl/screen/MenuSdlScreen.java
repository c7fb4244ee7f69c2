/*
 * Builds and refreshes the four list submenus of the head unit's app menu (recently played,
 * recommended, favourites and local radios) from DataModel. buildScreen sends one AddSubMenu per
 * category, and each success response fills that submenu with one AddCommand per item through the
 * matching add method. Each update method first deletes, in one batch, the commands recorded for
 * the list last added, then adds the current list once the batch finishes. The static current
 * lists tie the two together: add methods record what they sent so that update methods can later
 * delete exactly those command IDs.
 */
package com.eldavan.mobile.sdl.screen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.eldavan.mobile.sdl.SdlModule;
import com.eldavan.mobile.sdl.model.DataModel;
import com.eldavan.mobile.sdl.model.ServiceModel;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.AddSubMenu;
import com.smartdevicelink.proxy.rpc.DeleteCommand;
import com.smartdevicelink.proxy.rpc.Image;
import com.smartdevicelink.proxy.rpc.MenuParams;
import com.smartdevicelink.proxy.rpc.enums.ImageType;
import com.smartdevicelink.proxy.rpc.enums.MenuLayout;
import com.smartdevicelink.proxy.rpc.listeners.OnMultipleRequestListener;
import com.smartdevicelink.proxy.rpc.listeners.OnRPCResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MenuSdlScreen extends CustomSdlScreen {

    /**
     * Base of each category's block of item command IDs: an item's ID is the base plus its numeric
     * service id, so a recently played item with id "42" gets 100042. The blocks stay apart only
     * while every parsed id is below 100000.
     */
    public static Integer RECENTLY_PLAYED_STARTING_CMD_ID = 100000;
    public static Integer RECOMMENDED_STARTING_CMD_ID = 200000;
    public static Integer FAVOURITES_STARTING_CMD_ID = 300000;
    public static Integer LOCAL_RADIOS_STARTING_CMD_ID = 400000;

    /**
     * Submenu IDs double as menu positions, and each item's MenuParams parentID refers to one of
     * them; they sit far below every item base, so they don't clash with item IDs.
     */
    public static Integer RECENTLY_PLAYED_CMD_ID = 1;
    public static Integer RECENTLY_PLAYED_POSITION = RECENTLY_PLAYED_CMD_ID;

    public static Integer RECOMMENDED_CMD_ID = 2;
    public static Integer RECOMMENDED_POSITION = RECOMMENDED_CMD_ID;

    public static Integer FAVOURITES_CMD_ID = 3;
    public static Integer FAVOURITES_POSITION = FAVOURITES_CMD_ID;

    public static Integer LOCAL_RADIOS_CMD_ID = 4;
    public static Integer LOCAL_RADIOS_POSITION = LOCAL_RADIOS_CMD_ID;

    /**
     * Static, so shared by every instance: each holds the list last passed to its add method and
     * is what the matching update method deletes. Because they start empty, the first update only
     * adds.
     */
    private static ArrayList<ServiceModel> currentFavourites = new ArrayList<>();
    private static ArrayList<ServiceModel> currentRecentlyPlayed = new ArrayList<>();
    private static ArrayList<ServiceModel> currentRecommended = new ArrayList<>();
    private static ArrayList<ServiceModel> currentLocalRadios = new ArrayList<>();

    public MenuSdlScreen(SdlManager sdlManager, Context context) {
        super(sdlManager, context);
    }

    @Override
    public void buildScreen() {

        // The four submenus are sent one after another without waiting; items are added only from
        // each success callback, because an AddCommand needs its parent submenu to exist first.
        try {
            // Recently Played submenu
            AddSubMenu recentlyPlayedMenu = new AddSubMenu();
            recentlyPlayedMenu.setPosition(RECENTLY_PLAYED_POSITION);
            recentlyPlayedMenu.setMenuID(RECENTLY_PLAYED_CMD_ID);
            recentlyPlayedMenu.setMenuIcon(new Image("0x10", ImageType.STATIC));
            // requireNonNull throws if the label is missing; the catch below then skips every
            // submenu not yet sent, while those already sent stay.
            recentlyPlayedMenu.setMenuName(Objects.requireNonNull(DataModel.getLabelMap().getString("recentlyPlayed")));
            recentlyPlayedMenu.setMenuLayout(MenuLayout.LIST);
            recentlyPlayedMenu.setOnRPCResponseListener(new OnRPCResponseListener() {
                @Override
                public void onResponse(int correlationId, RPCResponse response) {
                    // On failure the submenu stays empty and currentRecentlyPlayed is left
                    // unchanged.
                    if (response.getSuccess()) {
                        addRecentlyPlayed();
                    }
                }
            });
            sdlManager.sendRPC(recentlyPlayedMenu);

            // Recommended submenu
            AddSubMenu recommendedMenu = new AddSubMenu();
            recommendedMenu.setPosition(RECOMMENDED_POSITION);
            recommendedMenu.setMenuID(RECOMMENDED_CMD_ID);
            recommendedMenu.setMenuIcon(new Image("0x95", ImageType.STATIC));
            recommendedMenu.setMenuName(Objects.requireNonNull(DataModel.getLabelMap().getString("recommended")));
            recommendedMenu.setMenuLayout(MenuLayout.LIST);
            recommendedMenu.setOnRPCResponseListener(new OnRPCResponseListener() {
                @Override
                public void onResponse(int correlationId, RPCResponse response) {
                    if (response.getSuccess()) {
                        addRecommended();
                    }
                }});
            sdlManager.sendRPC(recommendedMenu);

            // Favourites submenu
            AddSubMenu favouritesMenu = new AddSubMenu();
            favouritesMenu.setPosition(FAVOURITES_POSITION);
            favouritesMenu.setMenuID(FAVOURITES_CMD_ID);
            // The favourites and local radios submenus reuse the home screen's dynamic menu image
            // names.
            favouritesMenu.setMenuIcon(new Image(HomeSdlScreen.BUTTON_FAVOURITES_MENU, ImageType.DYNAMIC));
            favouritesMenu.setMenuName(Objects.requireNonNull(DataModel.getLabelMap().getString("favourites")));
            favouritesMenu.setMenuLayout(MenuLayout.LIST);
            favouritesMenu.setOnRPCResponseListener(new OnRPCResponseListener() {
                @Override
                public void onResponse(int correlationId, RPCResponse response) {
                    if (response.getSuccess()) {
                        addFavourites();
                    }
                }
            });
            sdlManager.sendRPC(favouritesMenu);

            // Local Radios submenu
            AddSubMenu localRadiosMenu = new AddSubMenu();
            localRadiosMenu.setPosition(LOCAL_RADIOS_POSITION);
            localRadiosMenu.setMenuID(LOCAL_RADIOS_CMD_ID);
            localRadiosMenu.setMenuIcon(new Image(HomeSdlScreen.BUTTON_LOCAL_RADIOS_MENU, ImageType.DYNAMIC));
            localRadiosMenu.setMenuName(Objects.requireNonNull(DataModel.getLabelMap().getString("localRadios")));
            localRadiosMenu.setMenuLayout(MenuLayout.LIST);
            localRadiosMenu.setOnRPCResponseListener(new OnRPCResponseListener() {
                @Override
                public void onResponse(int correlationId, RPCResponse response) {
                    if (response.getSuccess()) {
                        addLocalRadios();
                    }
                }});
            sdlManager.sendRPC(localRadiosMenu);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the Recently Played items. It sends one DeleteCommand per command ID recorded by
     * the last addRecentlyPlayed as a single batch, and addRecentlyPlayed runs in onFinished. The
     * add comes after the deletes because the new list may reuse the same IDs. With nothing
     * recorded, it adds at once.
     */
    public void updateRecentlyPlayed() {

        try {
            List<DeleteCommand> deleteRequests = new ArrayList<>();

            for (int i = 0; i < currentRecentlyPlayed.size(); i++) {
                DeleteCommand delete = new DeleteCommand();

                // Recomputes the ID the add method used, so the delete only matches if getId
                // returns the same numeric string as before; a non-numeric id throws
                // NumberFormatException, which is caught below before anything is sent.
                int cmdId = RECENTLY_PLAYED_STARTING_CMD_ID +
                        Integer.parseInt(currentRecentlyPlayed.get(i).getId());
                delete.setCmdID(cmdId);

                deleteRequests.add(delete);
            }

            if (deleteRequests.size() > 0) {
                sdlManager.sendRPCs(deleteRequests, new OnMultipleRequestListener() {
                    public void onUpdate(int x) {}
                    public void onFinished() {
                        // Runs once the batch is done; individual delete responses are ignored, so
                        // it adds whether or not each delete succeeded.
                        addRecentlyPlayed();
                    }
                    public void onResponse(int x, RPCResponse r) {}
                });
            } else {
                // This direct call is still inside the try, so an exception while adding is caught
                // here; the call from onFinished is not covered.
                addRecentlyPlayed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delete-then-add sequence as updateRecentlyPlayed, for favourites IDs starting at
     * 300000.
     */
    public void updateFavourites() {

        try {
            List<DeleteCommand> deleteRequests = new ArrayList<>();

            for (int i = 0; i < currentFavourites.size(); i++) {
                DeleteCommand delete = new DeleteCommand();

                int cmdId = FAVOURITES_STARTING_CMD_ID +
                        Integer.parseInt(currentFavourites.get(i).getId());
                delete.setCmdID(cmdId);

                deleteRequests.add(delete);
            }

            if (deleteRequests.size() > 0) {
                sdlManager.sendRPCs(deleteRequests, new OnMultipleRequestListener() {
                    public void onUpdate(int x) {}
                    public void onFinished() {
                        addFavourites();
                    }
                    public void onResponse(int x, RPCResponse r) {}
                });
            } else {
                addFavourites();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence, for recommended IDs starting at 200000.
     */
    public void updateRecommended() {
        try {
            List<DeleteCommand> deleteRequests = new ArrayList<>();

            for (int i = 0; i < currentRecommended.size(); i++) {
                DeleteCommand delete = new DeleteCommand();

                int cmdId = RECOMMENDED_STARTING_CMD_ID +
                        Integer.parseInt(currentRecommended.get(i).getId());
                delete.setCmdID(cmdId);

                deleteRequests.add(delete);
            }

            if (deleteRequests.size() > 0) {
                sdlManager.sendRPCs(deleteRequests, new OnMultipleRequestListener() {
                    public void onUpdate(int x) {}
                    public void onFinished() {
                        addRecommended();
                    }
                    public void onResponse(int x, RPCResponse r) {}
                });
            } else {
                addRecommended();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same sequence, for local radios IDs starting at 400000.
     */
    public void updateLocalRadios() {

        try {

            List<DeleteCommand> deleteRequests = new ArrayList<>();

            for (int i = 0; i < currentLocalRadios.size(); i++) {
                DeleteCommand delete = new DeleteCommand();

                int cmdId = LOCAL_RADIOS_STARTING_CMD_ID +
                        Integer.parseInt(currentLocalRadios.get(i).getId());
                delete.setCmdID(cmdId);

                deleteRequests.add(delete);
            }

            if (deleteRequests.size() > 0) {
                sdlManager.sendRPCs(deleteRequests, new OnMultipleRequestListener() {
                    public void onUpdate(int x) {}
                    public void onFinished() {
                        addLocalRadios();
                    }
                    public void onResponse(int x, RPCResponse r) {}
                });
            } else {
                addLocalRadios();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends one AddCommand per current recently played item under submenu 1, each without a
     * listener, then records the list for the next delete. The position is the list index, so the
     * first item sits at 0. The list is recorded right after sending, before any response arrives.
     */
    private void addRecentlyPlayed() {

        ArrayList<ServiceModel> recentlyPlayed = DataModel.getRecentlyPlayed();

        for (int i = 0; i < recentlyPlayed.size(); i++) {
            // Command menu parameter
            MenuParams params = new MenuParams();
            params.setParentID(RECENTLY_PLAYED_CMD_ID);
            params.setPosition(i);
            // requireNonNull throws NullPointerException on a null entry, which leaves earlier
            // items sent and the list unrecorded.
            params.setMenuName(Objects.requireNonNull(recentlyPlayed.get(i)).getName());

            // Command that represents a menu item
            AddCommand command = new AddCommand();
            // Example: id "7" gives 100007, and the same formula in updateRecentlyPlayed deletes
            // it.
            int cmdId = RECENTLY_PLAYED_STARTING_CMD_ID + Integer.parseInt(recentlyPlayed.get(i).getId());
            command.setCmdID(cmdId);
            command.setCmdIcon(new Image("0x4C", ImageType.STATIC));
            command.setMenuParams(params);

            sdlManager.sendRPC(command);
        }

        // Stores the reference DataModel returned; if that same list object changes later, the set
        // of IDs deleted next time changes with it.
        currentRecentlyPlayed = recentlyPlayed;
    }

    /**
     * Same as addRecentlyPlayed, for favourites under submenu 3 with IDs from 300000.
     */
    private void addFavourites() {
        ArrayList<ServiceModel> favourites = DataModel.getFavourites();

        for (int i = 0; i < favourites.size(); i++) {
            // Command menu parameter
            MenuParams params = new MenuParams();
            params.setParentID(FAVOURITES_CMD_ID);
            params.setPosition(i);
            params.setMenuName(Objects.requireNonNull(favourites.get(i)).getName());

            // Command that represents a menu item
            AddCommand command = new AddCommand();
            int cmdId = FAVOURITES_STARTING_CMD_ID + Integer.parseInt(favourites.get(i).getId());
            command.setCmdID(cmdId);
            command.setCmdIcon(new Image("0x4C", ImageType.STATIC));
            command.setMenuParams(params);

            sdlManager.sendRPC(command);
        }

        currentFavourites = favourites;
    }

    /**
     * Same as addRecentlyPlayed, for recommended under submenu 2 with IDs from 200000.
     */
    private void addRecommended() {
        ArrayList<ServiceModel> recommended = DataModel.getRecommended();

        for (int i = 0; i < recommended.size(); i++) {
            // Command menu parameter
            MenuParams params = new MenuParams();
            params.setParentID(RECOMMENDED_CMD_ID);
            params.setPosition(i);
            params.setMenuName(Objects.requireNonNull(recommended.get(i)).getName());

            // Command that represents a menu item
            AddCommand command = new AddCommand();
            int cmdId = RECOMMENDED_STARTING_CMD_ID + Integer.parseInt(recommended.get(i).getId());
            command.setCmdID(cmdId);
            command.setCmdIcon(new Image("0x4C", ImageType.STATIC));
            command.setMenuParams(params);
            sdlManager.sendRPC(command);

        }

        currentRecommended = recommended;
    }

    /**
     * Same as addRecentlyPlayed, for local radios under submenu 4 with IDs from 400000; item names
     * are used without a null check.
     */
    private void addLocalRadios() {
        ArrayList<ServiceModel> localRadios = DataModel.getLocalRadios();

        for (int i = 0; i < localRadios.size(); i++) {
            // Command menu parameter
            MenuParams params = new MenuParams();
            params.setParentID(LOCAL_RADIOS_CMD_ID);
            params.setPosition(i);
            params.setMenuName(localRadios.get(i).getName());

            // Command that represents a menu item
            AddCommand command = new AddCommand();
            int cmdId = LOCAL_RADIOS_STARTING_CMD_ID + Integer.parseInt(localRadios.get(i).getId());
            command.setCmdID(cmdId);
            command.setCmdIcon(new Image("0x4C", ImageType.STATIC));
            command.setMenuParams(params);

            sdlManager.sendRPC(command);
        }

        // Records the list from a second DataModel.getLocalRadios call, not the local list
        // iterated above.
        currentLocalRadios = DataModel.getLocalRadios();
    }

    /**
     * Same debug-only toast helper as in HomeSdlScreen, posted to the main looper.
     */
    private void logger(String message) {
        if (SdlModule.debugWithToast) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
        }
    }
}
