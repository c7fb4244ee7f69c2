package com.eldavan.mobile

/**
 * A station or episode as the phone sends it to the watch and the watch shows it. Gson turns these
 * property names into the JSON keys the wearable receives, so renaming a property changes the
 * message format.
 */
data class RadioModel(
    val id: String,
    val name: String,
    val cover: String,
    val description: String,
    val alphanumericKey: String,
    val type: String,
    val feature: String?
)
