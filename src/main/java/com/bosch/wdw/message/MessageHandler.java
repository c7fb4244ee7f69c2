package com.bosch.wdw.message;

/**
 * Takes the server messages for evaluation (WarningController).
 */
public interface MessageHandler {
}
