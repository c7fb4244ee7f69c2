package com.eldavan.mobile

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.google.android.gms.wearable.Wearable

/**
 * The watch app's activity (the phone app owns the name MainActivity). While it is shown, the
 * player hears the phone's player actions.
 */
class WearMainActivity : Hilt_WearMainActivity() {
    private val playerDataManagerService: PlayerDataManagerService by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { WearApp() }
    }

    override fun onResume() {
        super.onResume()
        Wearable.getMessageClient(application).addListener(playerDataManagerService)
    }

    override fun onPause() {
        Wearable.getMessageClient(application).removeListener(playerDataManagerService)
        super.onPause()
    }
}
