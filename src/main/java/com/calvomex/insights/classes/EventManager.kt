/*
 * Records events and sends them to a server. initializeSharePreference has to run first, because
 * posting reads its settings and the static context. postEventInternal writes the event to the
 * local database on the calling thread, then queues the HTTP post on one shared daemon thread, so
 * posts go out one at a time in call order. The result, true only for a 2xx answer, goes to the
 * optional callback.
 */
package com.calvomex.insights.classes

import android.content.Context
import com.calvomex.insights.localrespository.AppDatabase
import org.json.JSONObject
import prefs.PrefsHelper
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/** Stores events locally and posts them to the insights server named by the "insights_server_url" setting. */
class EventManager {

    /**
     * AnalyticsTracker reads the context stored here through getAppContext.
     */
    fun initializeSharePreference(context: Context) {
        val app = context.applicationContext
        PrefsHelper.init(app)
        appContext = app
    }

    /** Stores the event now, then posts it on the background thread and reports to [onResult] whether the server accepted it. */
    @JvmOverloads
    fun postEventInternal(
        eventName: String, value: String, type: String, page: String, context: Context,
        campaignInstanceId: String?, onResult: ((Boolean) -> Unit)? = null
    ) {
        // The time is taken once, so the stored row and the posted body carry the same value.
        val event = AppDatabase.Event(eventName, value, type, page, campaignInstanceId, System.currentTimeMillis())
        // The row is stored before any network work, so it stays even when the post fails.
        AppDatabase.getInstance(context).eventDao().insert(event)
        // org.json drops a key put with a null value, so a null campaign id leaves
        // campaignInstanceId out of the body.
        val body = JSONObject().put("name", eventName).put("value", value).put("type", type).put("page", page)
            .put("campaignInstanceId", campaignInstanceId).put("time", event.time).toString()
        poster.execute {
            val accepted = try {
                // Any exception, including a missing server setting or a network error, is logged
                // and counts as not accepted.
                post(body)
            } catch (e: Exception) {
                exceptionLog(e, "postEventInternal")
                false
            }
            // Clearing the flag stops the services' delayed retry.
            if (accepted && eventName == "Notification Viewed") PrefsHelper.setNotificationViewPending(false)
            // The callback runs on the posting thread, not on the caller's thread.
            onResult?.invoke(accepted)
        }
    }

    private fun post(body: String): Boolean {
        val base = PrefsHelper.getString("insights_server_url")
            ?: throw IllegalStateException("setting insights_server_url is not set")
        // The path /events is appended to the stored base exactly as it is.
        val connection = URL("$base/events").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
            // The range includes both ends: 204 gives true, while 301 or 500 gives false.
            return connection.responseCode in 200..299
        } finally {
            // Disconnects even when writing the body or reading the status throws.
            connection.disconnect()
        }
    }

    fun exceptionLog(e: Exception, functionName: String) = ErrorLogger.log(e, functionName)

    companion object {
        /** The application context remembered by [initializeSharePreference]. */
        @JvmStatic
        var appContext: Context? = null

        // Being a daemon, the thread does not keep the process alive, and a single thread keeps
        // the posts in order.
        private val poster = Executors.newSingleThreadExecutor { Thread(it, "insights-post").apply { isDaemon = true } }
    }
}
