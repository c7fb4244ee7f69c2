/*
 * Hosts the React Native root component "Radioplayer". On create it sets up the splash screen and
 * bars, sets the Cast receiver ID and enables the SdlReceiver component; onDestroy stops
 * SdlService and disables the receiver again. Runtime permissions are requested only where the
 * platform version needs them. If BLUETOOTH_CONNECT is among them, the SDL query for a connected
 * service moves to onRequestPermissionsResult and runs only on a grant; otherwise it runs straight
 * from onCreate.
 */
package com.eldavan.mobile;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.google.android.gms.cast.framework.CastContext;
import com.eldavan.mobile.sdl.SdlReceiver;
import com.eldavan.mobile.sdl.SdlService;
import com.zoontek.rnbars.RNBars;
import com.zoontek.rnbootsplash.RNBootSplash;

import java.util.ArrayList;

public class MainActivity extends ReactActivity {

  private static final int REQUEST_CODE = 200;

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(this, getMainComponentName(), DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }

  @Override
  protected String getMainComponentName() {
    return "Radioplayer";
  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {
    super.onPointerCaptureChanged(hasCapture);
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    // A back press at the root moves the whole task to the background instead of finishing the
    // activity.
    moveTaskToBack(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    RNBootSplash.init(this, R.style.BootTheme);
    RNBars.init(this, "dark-content");
    // super receives null, so no saved instance state is restored and the React view always starts
    // fresh.
    super.onCreate(null);

    // Any exception from Cast setup is swallowed, so the activity still starts without it.
    try {
      CastContext castContext = CastContext.getSharedInstance(this);
      castContext.setReceiverApplicationId("CAST_RECEIVER_APP_ID");
    } catch (Exception e) {
    }

    ComponentName compName = new ComponentName(getApplicationContext(), SdlReceiver.class);
    // The receiver is enabled here and disabled in onDestroy. DONT_KILL_APP keeps the process
    // running while its component state changes.
    getApplicationContext().getPackageManager().setComponentEnabledSetting(compName,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);

    String[] permissions = permissionsNeeded();
    // For example, on Android 12 without the Bluetooth grant the array holds BLUETOOTH_CONNECT, so
    // the loop returns early and the query waits for the result callback. On Android 11 both
    // checks report true, the array is empty, and the query runs at once.
    if (permissions.length > 0) {
      requestPermission(permissions, REQUEST_CODE);
      // Without the Bluetooth permission the SDL query waits for the permission result
      for (String permission : permissions) {
        if (Manifest.permission.BLUETOOTH_CONNECT.equals(permission))
          return;
      }
    }

    SdlReceiver.queryForConnectedService(this);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    stopService(new Intent(this, SdlService.class));

    ComponentName compName = new ComponentName(getApplicationContext(), SdlReceiver.class);
    getApplicationContext().getPackageManager().setComponentEnabledSetting(compName,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
  }

  private void requestPermission(String[] permissions, int requestCode) {
    ActivityCompat.requestPermissions(this, permissions, requestCode);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only results for REQUEST_CODE are handled. Names and results are matched by index.
    switch (requestCode) {
      case REQUEST_CODE: {
        // An empty result array means the request was interrupted. In that case nothing runs, and
        // the SDL query waits for the next onCreate.
        if (grantResults.length > 0) {
          for (int i = 0; i < grantResults.length; i++) {

            if (permissions[i].equals(Manifest.permission.BLUETOOTH_CONNECT)) {
              boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
              if (granted) {
                SdlReceiver.queryForConnectedService(this);
              }
            } else if (permissions[i].equals(Manifest.permission.POST_NOTIFICATIONS)) {
              boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
          }
        }
      }
      break;
    }
  }

  private String[] permissionsNeeded() {

    ArrayList<String> permissions = new ArrayList<>();

    if (!hasBTPermission()) {
      permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
    }

    if (!hasPNPermission())
      permissions.add(Manifest.permission.POST_NOTIFICATIONS);

    // Returns an empty array when nothing is missing.
    return permissions.toArray(new String[permissions.size()]);
  }

  private boolean hasBTPermission() {
    // Below Android 12 (S), BLUETOOTH_CONNECT has no runtime grant, so it counts as held.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? checkPermission(Manifest.permission.BLUETOOTH_CONNECT)
            : true;
  }

  private boolean hasPNPermission() {
    // Below Android 13 (TIRAMISU), notifications need no runtime grant, so the permission counts
    // as held.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? checkPermission(Manifest.permission.POST_NOTIFICATIONS)
            : true;
  }

  private boolean checkPermission(String permission) {
    return ContextCompat.checkSelfPermission(getApplicationContext(), permission) == (PackageManager.PERMISSION_GRANTED);
  }
}
