/*
 * Holds the SdlManager and Android Context shared by screen subclasses, and offers a buildScreen
 * hook that does nothing unless overridden.
 */
package com.eldavan.mobile.sdl.screen;

import android.content.Context;

import com.smartdevicelink.managers.SdlManager;

public class CustomSdlScreen {

    protected SdlManager sdlManager;
    protected Context context;

    public CustomSdlScreen(SdlManager sdlManager, Context context) {
        this.sdlManager = sdlManager;
        this.context = context;
    }

    public void buildScreen() {}

}
