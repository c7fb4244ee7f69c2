/*
 * Bundles one report for JsonEncoder, which writes the header and type and then one JSON object
 * per entry. The given list is stored as is, so later changes to it show in the payload.
 */
package com.bosch.wdw.core.upload.model;

import java.util.List;

/**
 * A report: its header, its type and its entries.
 */
public class JsonPayload {
    private final ReportHeader header;
    private final ReportType type;
    private final List<ReportEntry> entries;

    public JsonPayload(ReportHeader header, ReportType type, List<ReportEntry> entries) {
        this.header = header;
        this.type = type;
        this.entries = entries;
    }

    public ReportHeader getHeader() {
        return header;
    }

    public ReportType getType() {
        return type;
    }

    public List<ReportEntry> getEntries() {
        return entries;
    }
}
