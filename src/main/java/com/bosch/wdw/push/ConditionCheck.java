package com.bosch.wdw.push;

/**
 * A module whose requirements the startup checks test (PushRegistrar.checkRequirements).
 */
public interface ConditionCheck {
}
