/*
 * Reports a notification click off the main thread. onReceive starts a plain thread that runs
 * RunnableTask kind 25, which calls a. That method sets up preferences and then posts the click
 * with the stored campaign id.
 */
package com.calvomex.insights.firebaseservices

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import background.tasks.RunnableTask
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.logException
import prefs.PrefsHelper

/** Reports a notification click for the saved campaign instance. */
class NotificationClickReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // onReceive returns at once, and the work goes on in the new thread.
        Thread(RunnableTask(this, 25, context)).start()
    }

    companion object {
        /** The background work of [onReceive] (RunnableTask kind 25). */
        @JvmStatic
        fun a(receiver: NotificationClickReceiver, context: Context) {
            try {
                val events = EventManager()
                // This must come before getCampaignId, which is evaluated as an argument and reads
                // the preferences set up here.
                events.initializeSharePreference(context)
                events.postEventInternal("Notification Clicked", "", "click", "", context, PrefsHelper.getCampaignId())
            } catch (e: Exception) {
                logException(e, "notificationClicked")
            }
        }
    }
}
