/*
 * Renders the home-screen widget from JSON strings kept in shared preferences, chiefly the station
 * playing now and a list of favourite stations. For each widget id, updateAppWidget first sets the
 * title, the description and a deep-link tap on the main logo. A background thread then loads
 * cover images with Glide, rounds them with getRoundedCornerBitmap and pushes each change as a
 * partial update. Last, the same RemoteViews, which now holds every action set so far, is sent as
 * a full update.
 */
package com.eldavan.mobile

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns a same-size ARGB copy whose corners are cut to the given radius in pixels. A rounded
 * rectangle is painted as a mask on a transparent canvas, and the bitmap is drawn over it with
 * SRC_IN, so its pixels survive only inside that shape and the corners stay transparent. For a
 * 300x300 cover and a value of 100, each corner becomes an arc of radius 100 px.
 */
fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Int): Bitmap {
    val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    val paint = Paint()
    val rect = Rect(0, 0, bitmap.width, bitmap.height)
    val rectF = RectF(rect)
    val roundPx = pixels.toFloat()
    paint.isAntiAlias = true
    canvas.drawARGB(0, 0, 0, 0)
    paint.color = -0xbdbdbe
    canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(bitmap, rect, rect, paint)
    return output
}

fun createImage(width: Int, height: Int, color: Int): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap);
    val paint = Paint().apply {
        setColor(color);
    };
    canvas.drawRect(0.0f, 0.0f, width.toFloat(), height.toFloat(), paint);
    return bitmap
}

fun updateAppWidget(
    context: Context,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // Construct the RemoteViews object
    try {
        val preferencesCurrentlyPlaying =
            context.getSharedPreferences("radioplayer-currently-playing", Context.MODE_PRIVATE)
        val preferencesConfig = context.getSharedPreferences("radioplayer-widget-config", Context.MODE_PRIVATE)
        // org.json accepts single-quoted strings, so these fallback literals parse.
        val configData = preferencesConfig.getString("appData", "{\"primaryColor\":'#CC1233'," +
                "\"secondaryColor\":'#A20908'}")
        val config = JSONObject(configData)
        // The fallback has an empty cover, which makes the thread below skip the cover load. Its
        // empty serviceId still yields a deep link that ends in the bare prefix.
        val currentlyPlayingData =
            preferencesCurrentlyPlaying.getString(
                "appData",
                "{\"radioTitle\":'Radioplayer', \"cover\":'',\"serviceId\":''}"
            )

        val preferencesFavourites =
            context.getSharedPreferences("radioplayer-favourites", Context.MODE_PRIVATE)
        val favouritesData =
            preferencesFavourites.getString("appData", "[]")

        val currentlyPlaying = JSONObject(currentlyPlayingData);

        // Favourites are read as a JSON array of objects, each giving cover and serviceId. The
        // empty default gives no favourite updates.
        val favourites = JSONArray(favouritesData!!)

        val favouritesImagesIds = arrayOf(
            R.id.favourite_1,
            R.id.favourite_2,
            R.id.favourite_3,
            R.id.favourite_4
        )

        val views = RemoteViews(context.packageName, R.layout.radioplayer_app_widget).apply {
            setTextViewText(R.id.currently_playing_radio_title, currentlyPlaying.getString("radioTitle"))
            // The default data has no radioDescription; a missing one shows as empty text.
            setTextViewText(
                R.id.currently_playing_radio_description,
                currentlyPlaying.optString("radioDescription")
            )
            val deeplink = "com.eldavan.mobile://deeplink/home/detail/widget_last_service_${currentlyPlaying.getString("serviceId")}"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // Request code 0 is shared with the favourite intents, but their deep-link URIs
            // differ, so each one resolves to its own PendingIntent rather than replacing another.
            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            setOnClickPendingIntent(R.id.currently_playing_logo_image, pendingIntent)
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
        // Glide's FutureTarget.get blocks until the image has loaded, so all image work runs on a
        // separate thread instead of the caller's.
        val thread = Thread {
            try {
                if (currentlyPlaying.getString("cover").isNotEmpty()) {
                    val futureTarget =
                        Glide.with(context).asBitmap().load(currentlyPlaying.getString("cover"))
                            .diskCacheStrategy(
                                DiskCacheStrategy.ALL
                            ).submit()
                    val bitmap = futureTarget.get()
                    val cover = getRoundedCornerBitmap(bitmap, 100)
                    // The rounded copy is kept, so Glide can release the loaded bitmap.
                    Glide.with(context).clear(futureTarget)
                    // Sets the logo's background to 0 so no colour shows behind the transparent
                    // rounded corners.
                    views.setInt(R.id.currently_playing_logo_image, "setBackgroundColor", 0);
                    views.setImageViewBitmap(R.id.currently_playing_logo_image, cover)
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
                }

                val favouritesSize = favourites.length()
                // Favourites are loaded in order, with a partial update after each one, so the
                // covers appear one by one. A failed load or a missing key throws and ends the
                // loop, and the slots already set stay as they are.
                for (index in 0..<favouritesSize) {
                    val favourite = favourites.getJSONObject(index)
                    val futureTarget =
                        Glide.with(context).asBitmap().load(favourite.getString("cover"))
                            .diskCacheStrategy(
                                DiskCacheStrategy.ALL
                            ).submit()
                    val bitmap = futureTarget.get()
                    val cover = getRoundedCornerBitmap(bitmap, 100)
                    Glide.with(context).clear(futureTarget)
                    views.setImageViewBitmap(favouritesImagesIds[index], cover)
                    val deeplink = "com.eldavan.mobile://deeplink/home/detail/widget_favourites_service_${favourite.getString("serviceId")}"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    val pendingIntent = PendingIntent.getActivity(
                        context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    views.setOnClickPendingIntent(favouritesImagesIds[index], pendingIntent)
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
                }
                // After a one-second pause, the views, which hold every action set above, are sent
                // with updateAppWidget. This replaces the widget's whole layout rather than
                // merging into it.
                Thread.sleep(1000)
                appWidgetManager.updateAppWidget(appWidgetId, views)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
        thread.start()
    } catch (exception: JSONException) {
        exception.printStackTrace()
    }

}

/**
 * Home-screen widget provider: every update redraws each of the app's widgets.
 */
class RadioplayerAppWidget : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }
}
