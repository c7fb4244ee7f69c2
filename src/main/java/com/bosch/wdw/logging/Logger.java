/*
 * Wraps android.util.Log with one shared instance whose threshold starts at WARN. Each method logs
 * only when the threshold is at or below that message's priority, and it prefixes the tag with
 * "[WDW-SDK] ". setLevel maps the SDK's LogLevel onto Log priorities by ordinal.
 */
package com.bosch.wdw.logging;

import android.util.Log;

import com.bosch.wdw.LogLevel;

/**
 * Logger for the WDW SDK
 */
public class Logger {

    private static final Logger INSTANCE = new Logger(Log.WARN);

    private int level;

    Logger(int level) {
        this.level = level;
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public int getLevel() {
        return level;
    }

    public void warn(String tag, String message) {
        // Log priorities rise from INFO to WARN to ERROR, so a WARN threshold lets warnings and
        // errors through but drops info messages.
        if (level <= Log.WARN) {
            Log.w("[WDW-SDK] " + tag, message);
        }
    }

    public void error(String tag, String message) {
        if (level <= Log.ERROR) {
            Log.e("[WDW-SDK] " + tag, message);
        }
    }

    public void info(String tag, String message) {
        if (level <= Log.INFO) {
            Log.i("[WDW-SDK] " + tag, message);
        }
    }

    public void errorWithCause(String tag, String message, Throwable cause) {
        if (level <= Log.ERROR) {
            Log.e("[WDW-SDK] " + tag, message, cause);
        }
    }

    public void setLevel(LogLevel level) {
        if (level != null) {
            // Depends on the enum's declaration order, with ordinals 0 to 3 mapped to off, ERROR,
            // WARN and INFO. Any other ordinal, or a null level, falls back to WARN.
            switch (level.ordinal()) {
                case 0:
                    // above every log priority, so nothing is logged
                    this.level = 99;
                    break;
                case 1:
                    this.level = Log.ERROR;
                    break;
                case 2:
                    this.level = Log.WARN;
                    break;
                case 3:
                    this.level = Log.INFO;
                    break;
                default:
                    this.level = Log.WARN;
            }
        } else {
            this.level = Log.WARN;
        }
    }

}
