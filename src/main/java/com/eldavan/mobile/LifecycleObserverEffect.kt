/*
 * Serves as a DisposableEffect body that copies each lifecycle event into a Compose state. The
 * observer is added on invoke and removed on dispose, so the state follows the lifecycle only
 * while the effect is active.
 */
package com.eldavan.mobile

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

internal class LifecycleObserverEffect(
    private val lifecycle: Lifecycle,
    private val latestLifecycleEvent: MutableState<Lifecycle.Event>
): Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        // The source is ignored; each event overwrites the previous value.
        val lifecycleObserver = LifecycleEventObserver { source, event ->
            latestLifecycleEvent.value = event
        }
        this.lifecycle.addObserver(lifecycleObserver)
        // Removing the observer here keeps it from writing to the state after the effect leaves
        // composition.
        return disposableEffectScope.onDispose {
            this.lifecycle.removeObserver(lifecycleObserver)
        }
    }
}
