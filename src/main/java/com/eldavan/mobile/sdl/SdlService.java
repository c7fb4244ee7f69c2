/*
 * Runs the head-unit link as a foreground service: onCreate posts a silent notification, and the
 * first onStartCommand builds and starts one SdlManager with listeners for HMI status, menu
 * commands and button presses. When the manager starts, it builds the home and menu screens into
 * static fields and tells the JS side through SdlModule.eventDispatcher. The three handlers then
 * read DataModel lists and turn the driver's input into dispatcher calls and button updates. The
 * static screens, currentlyPlayingQueue and playingService carry state between handlers, and
 * onDestroy disposes the manager and clears the screens.
 */
package com.eldavan.mobile.sdl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eldavan.mobile.R;
import com.eldavan.mobile.sdl.model.DataModel;
import com.eldavan.mobile.sdl.model.ServiceModel;
import com.eldavan.mobile.sdl.screen.HomeSdlScreen;
import com.eldavan.mobile.sdl.screen.MenuSdlScreen;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.SdlManagerListener;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnHMIStatus;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.FunctionID;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.listeners.OnRPCNotificationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Foreground service that SdlReceiver starts when a head unit is connected. It connects the app to
 * the head unit, builds the home and menu screens, and turns the driver's input into JS events.
 */
public class SdlService extends Service {

  private static final String CHANNEL_ID = "sdl_service";
  /**
   * startForeground needs a nonzero notification id, and this one is only used for that call.
   */
  private static final int NOTIFICATION_ID = 4711;

  /**
   * Set in the manager's onStart and cleared in onDestroy, so they are null before the link starts
   * and after teardown; handlers that touch homeSdlScreen rely on running only after onStart.
   */
  public static HomeSdlScreen homeSdlScreen;
  public static MenuSdlScreen menuSdlScreen;
  /** The highlighted category soft button. */
  public static Integer currentlyPlayingQueue = HomeSdlScreen.BUTTON_RECENTLY_PLAYED_ID;

  private SdlManager sdlManager;
  /** The service last chosen from the menu; the heart toggles its favourite. */
  private ServiceModel playingService;
  /**
   * Per service instance: turned off at the first HMI_FULL, so onHmiStatus counts onboarding and
   * may auto-play once, however often the head unit returns to full later.
   */
  private boolean firstFullHmi = true;

  @Override
  public void onCreate() {
    super.onCreate();
    // The channel has to exist before startForeground posts a notification on it; low importance
    // keeps it silent.
    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
        NotificationManager.IMPORTANCE_LOW);
    getSystemService(NotificationManager.class).createNotificationChannel(channel);
    // The service enters the foreground as soon as it is created, before any head unit link
    // exists.
    startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
        .setContentTitle(getString(R.string.app_name))
        .setSmallIcon(R.drawable.new_app_icon_red)
        .build());
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // onStartCommand runs for each start request; the null check keeps one SdlManager per service
    // instance, so later requests only return START_STICKY.
    if (sdlManager == null) {
      Map<FunctionID, OnRPCNotificationListener> listeners = new HashMap<>();
      // Each listener casts the generic notification to the type its FunctionID delivers and hands
      // it to a private handler.
      listeners.put(FunctionID.ON_HMI_STATUS, n -> onHmiStatus((OnHMIStatus) n));
      listeners.put(FunctionID.ON_COMMAND, n -> onCommand(((OnCommand) n).getCmdID()));
      listeners.put(FunctionID.ON_BUTTON_PRESS, n -> onButtonPress((OnButtonPress) n));
      sdlManager = new SdlManager.Builder(this, getPackageName(), getString(R.string.app_name),
          new SdlManagerListener() {
            @Override
            public void onStart() {
              // The screens take the manager, so they can only be built once it has started; the
              // home screen gets its default data before the menu is built, and JS hears of the
              // connection last.
              homeSdlScreen = new HomeSdlScreen(sdlManager, SdlService.this);
              menuSdlScreen = new MenuSdlScreen(sdlManager, SdlService.this);
              homeSdlScreen.buildScreen();
              homeSdlScreen.showDefaultData();
              menuSdlScreen.buildScreen();
              // eventDispatcher is used here without the null check onDestroy has, so it must be
              // set before the head unit connects.
              SdlModule.eventDispatcher.onCreate();
            }

            @Override
            public void onDestroy() {
              // Stopping the service on the manager's own teardown leads to the service's
              // onDestroy, which disposes the manager.
              stopSelf();
            }

            @Override
            public void onError(String info, Exception e) {}
          })
          .setRPCNotificationListeners(listeners)
          .build();
      sdlManager.start();
    }
    // START_STICKY asks the system to recreate the service after it is killed; the intent may then
    // be null, which does not matter since it is never read.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    if (sdlManager != null) {
      sdlManager.dispose();
    }
    // Clearing the static screens means no one reaches a disposed manager's screens through them.
    homeSdlScreen = null;
    menuSdlScreen = null;
    // Only a set dispatcher is told that the link has ended.
    if (SdlModule.eventDispatcher != null) {
      SdlModule.eventDispatcher.onSdlDestroyed();
    }
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /** The first time the app is shown on the head unit counts as one onboarding, and may start playing. */
  private void onHmiStatus(OnHMIStatus status) {
    // Ignores every level but HMI_FULL, and every HMI_FULL after the first, since firstFullHmi is
    // never set back to true.
    if (status.getHmiLevel() != HMILevel.HMI_FULL || !firstFullHmi) {
      return;
    }
    firstFullHmi = false;
    // The count is read, raised and stored before JS hears it: a stored 2 becomes 3, which is
    // saved and sent.
    int count = DataModel.getOnBoardingCount() + 1;
    DataModel.setOnBoardingCount(count);
    SdlModule.eventDispatcher.onBoardingExecuted(count);
    // Auto-play depends on a stored setting and uses the plain play request, not a request for a
    // given service.
    if (DataModel.getAutoPlayWhenStart()) {
      SdlModule.eventDispatcher.onPlayRequest();
    }
  }

  /** A menu command id is its category's base plus the service id (see MenuSdlScreen). */
  private void onCommand(int cmdId) {
    // Integer division drops the service part: cmdId 300042 gives 300042 / 100000 = 3, times
    // 100000 = 300000 as base, leaving 42 as the service id. This holds only while each base is a
    // multiple of 100000 and ids stay below 100000; an unknown base ends the method.
    int base = cmdId / 100000 * 100000;
    ArrayList<ServiceModel> services;
    if (base == MenuSdlScreen.RECENTLY_PLAYED_STARTING_CMD_ID) {
      services = DataModel.getRecentlyPlayed();
    } else if (base == MenuSdlScreen.RECOMMENDED_STARTING_CMD_ID) {
      services = DataModel.getRecommended();
    } else if (base == MenuSdlScreen.FAVOURITES_STARTING_CMD_ID) {
      services = DataModel.getFavourites();
    } else if (base == MenuSdlScreen.LOCAL_RADIOS_STARTING_CMD_ID) {
      services = DataModel.getLocalRadios();
    } else {
      return;
    }
    for (ServiceModel service : services) {
      // Service ids are strings; parseInt throws on one that is not a whole number, and the first
      // matching service wins.
      if (Integer.parseInt(service.getId()) == cmdId - base) {
        // Without a network the station cannot play, so the request is not passed on.
        if (DataModel.getIsInternetReachable()) {
          // playingService changes only when a request is passed on, so the heart keeps pointing
          // at the last service that could play.
          playingService = service;
          SdlModule.eventDispatcher.onNewPlayRequest(service.getOriginalData(), null);
          // The favourite state is read from DataModel at this moment, and the highlighted
          // category is kept as it was.
          homeSdlScreen.updateButtons(true, isFavourite(service), currentlyPlayingQueue);
        }
        return;
      }
    }
  }

  /**
   * Matches by id string, not by object, so a copy of the service held in another list still
   * counts.
   */
  private boolean isFavourite(ServiceModel service) {
    for (ServiceModel favourite : DataModel.getFavourites()) {
      if (favourite.getId().equals(service.getId())) {
        return true;
      }
    }
    return false;
  }

  private void onButtonPress(OnButtonPress press) {
    // Only these four button names act; any other press is ignored.
    if (press.getButtonName() == ButtonName.PLAY_PAUSE) {
      SdlModule.eventDispatcher.onTogglePlayRequest();
    } else if (press.getButtonName() == ButtonName.SEEKLEFT) {
      // A live station cannot seek: the seek keys stop (left) and resume (right) playback.
      SdlModule.eventDispatcher.onPauseRequest();
    } else if (press.getButtonName() == ButtonName.SEEKRIGHT) {
      SdlModule.eventDispatcher.onPlayRequest();
    } else if (press.getButtonName() == ButtonName.CUSTOM_BUTTON) {
      int id = press.getCustomButtonID();
      // The new heart is taken from which heart was pressed, not from DataModel: pressing the
      // empty one shows the filled one (true), and pressing the filled one shows the empty one.
      if (id == HomeSdlScreen.BUTTON_HEART_EMPTY_ID || id == HomeSdlScreen.BUTTON_HEART_FILL_ID) {
        // Before any service has been chosen the heart does nothing.
        if (playingService != null) {
          SdlModule.eventDispatcher.onToggleFavourites(playingService.getOriginalData());
          homeSdlScreen.updateButtons(true, id == HomeSdlScreen.BUTTON_HEART_EMPTY_ID, currentlyPlayingQueue);
        }
      } else {
        // Any other custom id is taken as a category button and becomes the highlighted one;
        // without a playing service the first two flags are false.
        currentlyPlayingQueue = id;
        homeSdlScreen.updateButtons(playingService != null,
            playingService != null && isFavourite(playingService), id);
      }
    }
  }
}
