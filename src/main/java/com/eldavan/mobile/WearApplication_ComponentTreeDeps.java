/*
 * Empty marker class with no members or state.
 */
package com.eldavan.mobile;

public final class WearApplication_ComponentTreeDeps {
}
