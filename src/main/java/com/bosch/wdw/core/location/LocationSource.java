package com.bosch.wdw.core.location;

/**
 * Where the client's location samples and area changes come from (LocationProvider).
 */
public interface LocationSource {
}
