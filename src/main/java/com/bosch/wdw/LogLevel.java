package com.bosch.wdw;

/**
 * How much the SDK logs. Logger.setLevel maps the constants by ordinal, so their order is fixed.
 */
public enum LogLevel {
    None,
    Error,
    Warn,
    Info
}
