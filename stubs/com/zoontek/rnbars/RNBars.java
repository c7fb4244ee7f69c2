// Stand-in for the native half of the react-native-bars library: applies the bar style
// ("dark-content": dark icons on light bars, "light-content": light icons).
package com.zoontek.rnbars;

import android.app.Activity;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

public final class RNBars {
  private RNBars() {}

  public static void init(Activity activity, String style) {
    Window window = activity.getWindow();
    WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
    boolean darkIcons = "dark-content".equals(style);
    controller.setAppearanceLightStatusBars(darkIcons);
    controller.setAppearanceLightNavigationBars(darkIcons);
  }
}
