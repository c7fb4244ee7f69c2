package com.bosch.wdw;

import java.net.URI;

/**
 * Where and as which variant the device registers for push messages.
 */
public class PushConfig {
    private final URI pushServerURL;
    private final String variantID;
    private final String variantSecret;

    public PushConfig(URI pushServerURL, String variantID, String variantSecret) {
        this.pushServerURL = pushServerURL;
        this.variantID = variantID;
        this.variantSecret = variantSecret;
    }

    public URI getPushServerURL() {
        return pushServerURL;
    }

    public String getVariantID() {
        return variantID;
    }

    public String getVariantSecret() {
        return variantSecret;
    }

    @Override
    public String toString() {
        // The secret stays out of the logs.
        return "PushConfig{url=" + pushServerURL + ", variantID=" + variantID + "}";
    }
}
