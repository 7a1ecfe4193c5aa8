/*
 * Receives Parse push broadcasts and turns them into a system notification that opens
 * SplashActivity. onPushReceive parses the JSON from the "com.parse.Data" extra and only calls
 * generateNotification when the payload has an "alert". generateNotification falls back to the app
 * name as the title and adds report extras to the launch intent when the payload points at a
 * report. Every notification is posted with the same id, SUMMARY_ID, so each push replaces the one
 * shown before. Opening and dismissing are left to the base receiver.
 */
package com.quabelio.miparte.receiver

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat

import com.quabelio.miparte.R
import com.quabelio.miparte.ui.activities.SplashActivity
import com.parse.ParsePushBroadcastReceiver

import org.json.JSONException
import org.json.JSONObject

class ParsePush : ParsePushBroadcastReceiver() {

    /**
     * Starts at -1 so the first notification logs as ID 0; it is used only in the log line, not as
     * the notify id.
     */
    private var NOTIFICATION_ID = -1
    private var SUMMARY_ID = 0

    override fun onPushOpen(context: Context, intent: Intent) {
        super.onPushOpen(context, intent)
    }

    override fun onPushDismiss(context: Context, intent: Intent) {
        super.onPushDismiss(context, intent)
    }

    override fun onPushReceive(context: Context, intent: Intent) {
        
        try {
            // Throws if the intent has no extras; the catch below logs it and no notification is
            // shown.
            val jsonData = intent.extras!!.getString("com.parse.Data")

            val json = JSONObject(jsonData)

            //debug pushes
            Log.d("onPushReceive()", json.toString())

            var title: String? = null
            var alert: String? = null

            if (json.has("title"))
                title = json.getString("title")

            if (json.has("alert"))
                alert = json.getString("alert")

            // Pushes without an "alert" are logged but produce no notification.
            if (alert != null) {
                Log.d("onPushReceive()", "generateNotificacion()")
                generateNotification(context, title, alert, json)
            }

        } catch (e: Exception) {
            Log.d("onPushReceive()", "ERROR")
            e.printStackTrace()
        }

    }

    private fun generateNotification(context: Context, title: String?, message: String, jsonData: JSONObject) {
        var title = title

        NOTIFICATION_ID++

        Log.d("generateNotification()", "Building...")

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // A push with no title shows the app name instead.
        if (title == null) {
            Log.d("generateNotification()", "Title is null. Setting App name as DEFAULT")
            title = context.resources.getString(R.string.app_name)
        }

        val resultIntent = Intent(context, SplashActivity::class.java)

                    // The receiver's context is not an activity, so NEW_TASK is required to start
                    // one; CLEAR_TASK replaces any existing task, so the app restarts from the
                    // splash screen.
                    resultIntent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK

         try {
            Log.d("ParsePush", "Push received: " + jsonData)


                if (jsonData.has("data")) {

                    val reportData = jsonData.getJSONObject("data")
                    Log.d("ParsePush", "Push received reportData: " + reportData)

                    // Only viewKey "report" together with a reportId adds the OPEN_REPORT extras;
                    // otherwise the splash screen opens without them. Malformed data lands in the
                    // JSONException catch, and the notification is still shown.
                    if(reportData.has("viewKey")){
                        if(reportData.getString("viewKey") == "report"){
                            if(reportData.has("reportId")){
                                resultIntent.putExtra("OPEN_REPORT", true)
                                resultIntent.putExtra("reportId", reportData.getString("reportId"))
                            }
                        }
                    }
                }

        } catch (e: JSONException) {
            Log.e("ParsePush", "Push message json exception: ")
            e.printStackTrace()
        }


        // UPDATE_CURRENT puts this push's report into the pending intent a previous push left.
        val pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // On Android 8 and later a notification only appears if a channel with this id exists.
        val notif = NotificationCompat.Builder(context, "MIPARTE_APP_BV")
                .setSmallIcon(R.drawable.miparte_noti)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_ALL)
                .setGroup("com.quabelio.miparte.NOTIF_GROUP")
                .setGroupSummary(true)

        notif.setContentIntent(pendingIntent)

        Log.d("generateNotification()", "Notification sent. ID " + NOTIFICATION_ID)

        // SUMMARY_ID stays 0, so this call replaces any earlier notification from this receiver.
        notificationManager.notify(SUMMARY_ID, notif.build())
    }
}
