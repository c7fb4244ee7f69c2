// Stand-in for a Horologist part that no registry serves: a destination's scaffold settings, here whether the time text shows.
package com.google.android.horologist.compose.navscaffold

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

class NavScaffoldViewModel : ViewModel() {
    enum class TimeTextMode { On, Off, ScrollAway }

    var timeTextMode by mutableStateOf(TimeTextMode.ScrollAway)
}
