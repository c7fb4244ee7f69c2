/*
 * Receives SDL broadcasts. When SDL is enabled, it keeps the service intent and context in static
 * fields and notifies JavaScript through EventDispatcher. A later call to startSdlService uses
 * those fields to launch SdlService.
 */
package com.eldavan.mobile.sdl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.smartdevicelink.transport.SdlBroadcastReceiver;

public class SdlReceiver extends SdlBroadcastReceiver {

    private static Context context;
    private static Intent intent;

    @Override
    public void onSdlEnabled(Context bc, Intent in) {
        try {
            // The incoming intent is pointed at SdlService before it is stored, so the later start
            // launches that service.
            in.setClass(bc, SdlService.class);
            context = bc;
            intent = in;
            // The dispatcher exists only after the React module has been constructed. Before that,
            // the event is skipped, but the intent is still kept.
            if(SdlModule.eventDispatcher != null) {
                this.logger("1) onSDLEnabled");
                SdlModule.eventDispatcher.onSdlEnabled();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public Class<? extends SdlRouterService> defineLocalSdlRouterClass() {
        return SdlRouterService.class;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    public static void startSdlService() {
        // On Android 12 and later, the launch goes through the PendingIntent in the
        // "pending_intent" extra, with the stored intent as fill-in. Without that extra, nothing
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (intent.getParcelableExtra("pending_intent") != null) {
                PendingIntent pi = intent.getParcelableExtra("pending_intent");
                try {
                    SdlReceiver.logger("3) startSdlService");
                    pi.send(context, 0, intent);
                } catch (PendingIntent.CanceledException e) {
                    SdlReceiver.logger("error " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            context.startForegroundService(intent);
        }
    }

    private static void logger(String log) {
        if(SdlModule.debugWithToast) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = () -> {
                Toast.makeText(context, log, Toast.LENGTH_SHORT).show();
            };
            mainHandler.post(myRunnable);
        }
    }
}
