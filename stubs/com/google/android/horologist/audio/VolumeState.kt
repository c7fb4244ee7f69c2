// Stand-in for a Horologist part that no registry serves: a volume and its range.
package com.google.android.horologist.audio

data class VolumeState(val current: Int, val max: Int, val min: Int = 0)
