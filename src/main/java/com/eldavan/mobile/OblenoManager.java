/*
 * Lazily creates one shared instance. Its initialize builds a new OblenoSDK and starts it with the
 * given context and a config made of two fixed ID strings.
 */
package com.eldavan.mobile;

import android.content.Context;

import com.obleno.sdk.OblenoSDK;
import com.obleno.sdk.OblenoSDKConfig;

public class OblenoManager {
    private static OblenoManager instance;
    private OblenoManager(){
    }
    public static OblenoManager getInstance(){
       if(OblenoManager.instance == null){
           OblenoManager.instance = new OblenoManager();
       }
       return OblenoManager.instance;
    }

    public void initialize(Context context){
        // Each call creates a fresh SDK object, and no reference to it is kept after initialize
        // returns.
        OblenoSDK oblenoSDK = new OblenoSDK();
        oblenoSDK.initialize(context, new OblenoSDKConfig("OBLENO_INSTALLATION_ID", "OBLENO_PLAYER_ID"));
    }
}
