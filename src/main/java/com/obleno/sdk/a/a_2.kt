/*
 * A three-argument callback that takes an advertising id, a Boolean and an IFA type, and logs the
 * id at info level.
 */
package com.obleno.sdk.a

import com.ad.core.AdvertisementSettings
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType

object a_2: Function3<String, Boolean, AdvertisementSettings.IfaType, Unit>{
    override fun invoke(adId: String, oldIdFromSettings: Boolean, ifaType: AdvertisementSettings.IfaType) {
        AdLogger.log(LogType.i, "OblenoSDK", "cached advertising id: $adId")
    }
}
