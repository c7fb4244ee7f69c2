package com.eldavan.mobile

import org.robolectric.shadows.ShadowLooper

/**
 * Waits for work that other threads finish: runs step (by default the main looper's queued work)
 * until condition holds, and fails once the given seconds are up.
 */
fun waitFor(what: String, seconds: Long = 10, step: () -> Unit = { ShadowLooper.idleMainLooper() }, condition: () -> Boolean) {
    val end = System.nanoTime() + seconds * 1_000_000_000L
    while (!condition()) {
        check(System.nanoTime() < end) { "timed out waiting for $what" }
        step()
        Thread.sleep(20)
    }
}
