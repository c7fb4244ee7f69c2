package com.bosch.wdw.core.upload.model;

/**
 * The kind of report.
 */
public enum ReportType {
    DEFAULT
}
