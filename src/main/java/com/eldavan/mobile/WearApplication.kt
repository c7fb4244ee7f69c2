/*
 * Application class from which Hilt generates the dependency-injection component.
 */
package com.eldavan.mobile

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class WearApplication : Hilt_WearApplication()
