/*
 * Receives Firebase Cloud Messaging data messages and acts only on those whose type is "app_sdk"
 * and that carry a campaign customer instance id. For those it records a view event, adds the
 * instance to a stored list, and posts a system notification. onMessageReceived is the entry
 * point: it stores the id and the pending-view flag through PrefsHelper, posts the view at once
 * and again after 3 seconds if the flag is still set, then builds a deep-link or launch
 * PendingIntent and hands it to createNotification. createNotification reads the payload, picks or
 * creates a channel per sound on Android O and later, and builds either a picture or a text
 * notification. Instance fields carry payload values between these steps within one message.
 */
package com.calvomex.insights.firebaseservices

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import channelfactory.NotificationChannelFactory
import channelsetup.ChannelSetup
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.logException
import prefs.PrefsHelper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * The platform calls onNewToken and onMessageReceived on this service. Every notification it posts
 * uses the same id, so a new one replaces the one already shown.
 */
class FireBaseMessagingService : FirebaseMessagingService() {
    /**
     * Runtime simple name of this class, used as the log tag in most methods.
     */
    private val className = this::class.java.simpleName

    private var deepLink = ""
    /**
     * Extra key under which the raw keyValuePairs payload string is put on both the launch intent
     * and the deep-link intent.
     */
    private val KEY_VALUE_PAIR = "keyValuePair"
    /**
     * Raw keyValuePairs string from the current message, or "" when that key is missing or blank;
     * it is reset for each message that reaches the intent-building step.
     */
    private var keyValuePairObject: String = ""
    /**
     * Channel id the notification is built with. It is assigned only on API 26 and later, so on
     * older versions it keeps its value from earlier messages, starting as "".
     */
    private var selectChannelID: String = ""
    /**
     * Name of a raw sound resource from the payload. The same string is also the PrefsHelper key
     * whose value is the channel created for that sound.
     */
    private var notificationSound: String = ""
    /**
     * Holds "CALVOMEX-n" only while a new sound channel is being created.
     */
    private var channelName: String = ""


    /**
     * Only logs the refreshed token; nothing is stored or sent from here.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")

    }

    /**
     * Suppresses lint's missing-permission warning for the notify call. Builds and posts one
     * notification from the message data and the given tap intent. Any exception, for example from
     * a malformed actions array or a non-numeric icon preference, is caught and logged, and
     * nothing is posted because notify is the last step.
     */
    @SuppressLint("MissingPermission")
    private fun createNotification(remoteMessage: RemoteMessage, mIntent: PendingIntent?) {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        Log.d("remote data : ", "$remoteMessage")
        try {
            var message = ""
            var url: String = ""

            var subtitle: String? = ""

            var title: String? = ""
            var action: String? = ""
            var actionTitle: String? = ""

            // Title, subtitle, body and notificationAction fall back to "" when missing or blank.
            // For image and notificationSound only null is checked, so a blank value is kept as it
            // is.
            remoteMessage.data?.let {
                title = if (remoteMessage.data["title"] != null && !remoteMessage.data["title"].isNullOrBlank()) {
                    remoteMessage.data["title"].toString()
                } else {
                    ""
                }
                if (remoteMessage.data["subtitleMessage"] != null && !remoteMessage.data["subtitleMessage"].isNullOrBlank()) {
                    subtitle = remoteMessage.data["subtitleMessage"].toString()
                } else {
                    subtitle = ""
                }
                if (remoteMessage.data["body"] != null && !remoteMessage.data["body"].isNullOrBlank()) {
                    message = remoteMessage.data["body"].toString()
                } else {
                    message = ""
                }

                // A value of only spaces reaches getBitmapFromUrl. There the URL constructor
                // throws MalformedURLException, which is an IOException, so the result is null and
                // the text layout is used.
                if (remoteMessage.data["image"] != null) {
                    url = remoteMessage.data["image"].toString()
                    Log.d(className, "url = $url")
                } else {
                    url = ""
                }

                // An empty sound sends channel setup to the default channel below.
                if (remoteMessage.data["notificationSound"] != null) {
                    notificationSound = remoteMessage.data["notificationSound"].toString()
                    Log.d(className, "notificationSound = $notificationSound")
                } else {
                    notificationSound = ""
                }


                // notificationAction gives the action first. If an actions array is also present,
                // its first entry overrides it, because that block runs afterwards.
                if (remoteMessage.data["notificationAction"] != null && !remoteMessage.data["notificationAction"].isNullOrBlank()) {
                    action = remoteMessage.data["notificationAction"].toString()
                    deepLink = action as String
                } else {
                    action = ""
                }


                if (remoteMessage.data["actions"] != null && !remoteMessage.data["actions"].isNullOrBlank()) {
                    val actionsJsonString = remoteMessage.data["actions"]
                    val jsonArray = JSONArray(actionsJsonString)
                    if (jsonArray.length() > 0) {
                        val firstAction = jsonArray.getJSONObject(0)
                        action = firstAction.getString("action")
                        actionTitle = firstAction.getString("title")
                        deepLink = action as String
                        Log.d(className, "Action: $action, Title: $actionTitle")
                    }
                } else {
                    actionTitle = ""
                }
            }

            // Notification channels exist only from API 26, so channel selection is skipped on
            // older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (notificationSound.isNotEmpty()) {
                    val soundUri =
                        Uri.parse("android.resource://" + applicationInfo.packageName + "/raw/" + notificationSound)
                    if (soundUri != null) {
                        // A new channel is created only for a sound that has no channel yet
                        if (!PrefsHelper.contains(notificationSound)) {
                            // CHANNEL_NUMBER_CALVOMEX holds the last channel number as a string, and
                            // each sound maps to its own channel. With a stored "3", a new sound
                            // gets "CALVOMEX-4" and the counter becomes "4". A channel's sound is
                            // fixed once it is created, which is why each new sound needs a new
                            // channel.
                            if (PrefsHelper.contains("CHANNEL_NUMBER_CALVOMEX")) {
                                val channelCountStr = PrefsHelper.getString("CHANNEL_NUMBER_CALVOMEX")!!
                                val channelCount = Integer.parseInt(channelCountStr) + 1
                                channelName = "CALVOMEX-$channelCount"
                                PrefsHelper.putString("CHANNEL_NUMBER_CALVOMEX", channelCount.toString())
                                PrefsHelper.putString(notificationSound, channelName)
                            } else {
                                PrefsHelper.putString("CHANNEL_NUMBER_CALVOMEX", "1")
                                channelName = "CALVOMEX-1"
                                PrefsHelper.putString(notificationSound, channelName)
                            }
                            ChannelSetup.prepare()
                            notificationManager.createNotificationChannel(
                                NotificationChannelFactory.create(channelName, channelName).apply {
                                    setSound(
                                        soundUri,
                                        AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                            .build()
                                    )
                                }
                            )
                        }
                    } else {
                        ChannelSetup.prepare()
                        notificationManager.createNotificationChannel(
                            NotificationChannelFactory.createDefault()
                        )
                    }
                } else {
                    // With no sound, the default channel is created for every message. Creating a
                    // channel whose id already exists keeps the settings the user has changed, so
                    // repeating this call does not reset them.
                    ChannelSetup.prepare()
                    notificationManager.createNotificationChannel(
                        NotificationChannelFactory.createDefault()
                    )
                }
                // For example, if "chime" was mapped earlier to "CALVOMEX-2", that id is used.
                // Otherwise the fixed CHANNEL_ID is used.
                selectChannelID = if (notificationSound.isNotEmpty() && PrefsHelper.contains(notificationSound)) {
                    PrefsHelper.getString(notificationSound)!!
                } else {
                    CHANNEL_ID
                }
            }


            // The app icon is the default. A stored override must be an integer resource id
            // written as a string, because toInt throws on any other text.
            var smallIcon = applicationInfo.icon
            if (PrefsHelper.contains("notification_icon_calvomex")) {
                val customIcon = PrefsHelper.getString("notification_icon_calvomex")!!
                smallIcon = customIcon.toInt()
            }

            val notifyBuilder: NotificationCompat.Builder

            // The picture layout is used only when the image downloads and decodes. Each
            // getBitmapFromUrl call below opens a new connection and decodes the image again, on
            // the thread that runs this method.
            if (getBitmapFromUrl(url) != null) {
                // With no intent, tapping does nothing beyond auto-cancel, and no action button is
                // built.
                if (mIntent == null) {
                    notifyBuilder = NotificationCompat.Builder(this, selectChannelID).apply {
                        setSmallIcon(smallIcon)
                        setContentTitle(title)
                        setContentText(message)
                        setSubText(subtitle)
                        setLargeIcon(getBitmapFromUrl(url))
                        priority = NotificationCompat.PRIORITY_DEFAULT
                        // bigLargeIcon(null) hides the large icon while expanded, so the picture
                        // is shown alone.
                        setStyle(
                            NotificationCompat.BigPictureStyle()
                                .bigPicture(getBitmapFromUrl(url))
                                .bigLargeIcon(null)
                        )
                        setAutoCancel(true)
                    }
                } else {
                    notifyBuilder = when {
                        // A button needs both values. If notificationAction was set but no actions
                        // array was sent, actionTitle is "" and only the tap intent opens the
                        // link.
                        action.isNullOrBlank() || actionTitle.isNullOrBlank() -> {
                            NotificationCompat.Builder(this, selectChannelID).apply {
                                setSmallIcon(smallIcon)
                                setContentTitle(title)
                                setSubText(subtitle)
                                setContentText(message)
                                setLargeIcon(getBitmapFromUrl(url))
                                priority = NotificationCompat.PRIORITY_DEFAULT
                                setContentIntent(mIntent)
                                setLargeIcon(getBitmapFromUrl(url))
                                setStyle(
                                    NotificationCompat.BigPictureStyle()
                                        .bigPicture(getBitmapFromUrl(url))
                                        .bigLargeIcon(null)
                                )
                            }
                        }

                        else -> {
                            // The button has no icon and fires the same PendingIntent as tapping
                            // the notification body.
                            val action: NotificationCompat.Action =
                                NotificationCompat.Action.Builder(
                                    null,
                                    actionTitle,
                                    mIntent

                                ) // handle deep link
                                    .build()
                            NotificationCompat.Builder(this, selectChannelID).apply {
                                setSmallIcon(smallIcon)
                                setContentTitle(title)
                                setSubText(subtitle)
                                setContentText(message)
                                addAction(action)
                                setLargeIcon(getBitmapFromUrl(url))
                                priority = NotificationCompat.PRIORITY_DEFAULT
                                setContentIntent(mIntent)
                                setLargeIcon(getBitmapFromUrl(url))
                                setStyle(
                                    NotificationCompat.BigPictureStyle()
                                        .bigPicture(getBitmapFromUrl(url))
                                        .bigLargeIcon(null)
                                )
                            }
                        }
                    }
                    // Auto-cancel removes the notification when the user taps it.
                    notifyBuilder.setAutoCancel(true)
                }


            } else {

                // Text layouts use PRIORITY_HIGH, while picture layouts use PRIORITY_DEFAULT. On
                // API 26 and later the channel's importance takes precedence over this priority.
                if (mIntent == null) {
                    notifyBuilder = NotificationCompat.Builder(this, selectChannelID).apply {
                        setSmallIcon(smallIcon)
                        setContentTitle(title)
                        setContentText(message)
                        setSubText(subtitle)
                        priority = NotificationCompat.PRIORITY_HIGH
                        // BigTextStyle shows the whole body when the notification is expanded,
                        // instead of one truncated line.
                        setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(message)
                        )
                    }
                } else {

                    when {
                        action.isNullOrBlank() || actionTitle.isNullOrBlank() -> {
                            notifyBuilder = NotificationCompat.Builder(this, selectChannelID).apply {
                                setSmallIcon(smallIcon)
                                setContentTitle(title)
                                setSubText(subtitle)
                                setContentText(message)
                                priority = NotificationCompat.PRIORITY_HIGH
                                setStyle(
                                    NotificationCompat.BigTextStyle()
                                        .bigText(message)
                                )
                                setContentIntent(mIntent)
                            }
                        }

                        else -> {


                            val action: NotificationCompat.Action =
                                NotificationCompat.Action.Builder(
                                    null,
                                    actionTitle,
                                    mIntent

                                ) // handle deep link
                                    .build()


                            notifyBuilder = NotificationCompat.Builder(this, selectChannelID).apply {
                                setSmallIcon(smallIcon)
                                setContentTitle(title)
                                setSubText(subtitle)
                                setContentText(message)
                                addAction(action)
                                priority = NotificationCompat.PRIORITY_HIGH
                                setStyle(
                                    NotificationCompat.BigTextStyle()
                                        .bigText(message)
                                )
                                setContentIntent(mIntent)
                            }
                        }
                    }
                }
                // This applies to every text notification, with or without an intent.
                notifyBuilder.setAutoCancel(true)

            }

            // Posting with the fixed NOTIFICATION_ID replaces any notification from this service
            // that is still shown.
            notificationManager.notify(NOTIFICATION_ID, notifyBuilder.build())
        } catch (e: Exception) {
            logException(e, "createNotification")

        }
    }

    /**
     * Stores the id and posts a "Notification Viewed" event through EventManager. A null id fails
     * at the non-null assertion, and the exception is logged without sending an event. This method
     * does not clear the pending-view flag itself.
     */
    private fun postNotificationView(context: Context, cInstanceId: String?) {
        try {
            PrefsHelper.saveCustomerInstanceId(cInstanceId!!)
            Log.d(className, "Notification View Called CustomerInstanceId $cInstanceId")
            EventManager().postEventInternal(
                "Notification Viewed",
                "", "view", "", context, cInstanceId
            )

        } catch (e: Exception) {
            logException(e, "postNotificationView")
        }

    }


    /**
     * Messages lacking a type or campaignCustomerInstanceId return early. Messages whose type is
     * not "app_sdk" are ignored. The view event and instance list are recorded before the silent
     * check, so silent messages are counted too.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        var cInstanceId: String
        var actionData: String
        var cklindId: String

        try {
            // Runs before any PrefsHelper use in this method.
            EventManager().initializeSharePreference(applicationContext)
            val notificationType = remoteMessage.data["type"]
            if ((notificationType != null) && remoteMessage.data["campaignCustomerInstanceId"] != null) {
                if (notificationType == "app_sdk") {
                    Log.v(className, " Notification view called")
                    cInstanceId = remoteMessage.data["campaignCustomerInstanceId"] as String
                    PrefsHelper.saveCustomerInstanceId(cInstanceId)
                    // The flag is set before the first post. The delayed retry below reads it to
                    // decide whether to post again.
                    PrefsHelper.setNotificationViewPending(true)
                    // Reset for each message, and set to true later only when a notificationAction
                    // deep link is present.
                    PrefsHelper.putBoolean("is_deep_present_calvomex", false)

                    postNotificationView(
                        this,
                        remoteMessage.data["campaignCustomerInstanceId"]
                    )

                    // The new scope is not tied to the service, and launch returns at once, so the
                    // rest of this method runs without waiting. For a message at time t, the first
                    // post happens immediately, and the retry happens at t+3s only if the flag is
                    // still true.
                    val coroutineContext = CoroutineScope(Dispatchers.IO)

                    coroutineContext.launch {

                        try {

                            delay(3000)

                            val success = PrefsHelper.isNotificationViewPending()
                            if (success == true) {
                                Log.v(className, "Retrying after 3 seconds")
                                postNotificationView(
                                    this@FireBaseMessagingService.applicationContext,
                                    remoteMessage.data["campaignCustomerInstanceId"]
                                )
                            } else {
                                Log.v(className, "Notification status already captured")

                            }

                        } catch (e: Exception) {
                            logException(e, functionName = "postNotificationView")
                        }
                    }

                    // The stored instances form a comma-separated list, so "a,b" plus "c" becomes
                    // "a,b,c". With no list stored yet, the first instance becomes the list. Only a
                    // whole stored id counts as present, so "12" is added beside "123".
                    val notificationInstances = PrefsHelper.getNotificationInstances()
                    // When getNotificationInstances returns null, this condition fails and nothing
                    // is stored here.
                    if (cInstanceId.isNotEmpty()
                        && notificationInstances != null
                        && !notificationInstances.split(",").contains(cInstanceId)
                    ) {
                        actionData =
                            notificationInstances + "," + cInstanceId
                        Log.v(className, " Notification instances $actionData")


                        PrefsHelper.setNotificationInstances(actionData)

                    }
                    actionData = remoteMessage.data.toString()
                    // Notification deep link code handling
                    val applicationPackageName = applicationInfo.packageName
                    // The notification is built only if the app has a launcher activity. Otherwise
                    // the message is recorded but not shown.
                    if (packageManager.getLaunchIntentForPackage(applicationPackageName) != null) {
                        cklindId = cInstanceId
                        PrefsHelper.saveCustomerInstanceId(cklindId)

                        // This local copy, of nullable type, shadows the service's applicationInfo
                        // for the rest of the block.
                        val applicationInfo: ApplicationInfo? = applicationInfo
                        val packageName: String? = applicationInfo?.packageName


                        var launchIntent: Intent? = null

                        if (remoteMessage.data["keyValuePairs"] != null && !remoteMessage.data["keyValuePairs"].isNullOrBlank()) {
                            keyValuePairObject = remoteMessage.data["keyValuePairs"].toString()
                        } else {
                            keyValuePairObject = ""
                        }

                        if (packageName != null) {
                            launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                            // NEW_TASK together with CLEAR_TASK discards the app's existing task,
                            // so tapping restarts the app at its launcher activity.
                            launchIntent?.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            launchIntent?.putExtra("", cklindId)
                            launchIntent?.putExtra(KEY_VALUE_PAIR, keyValuePairObject)
                        }

                        var contentIntent: PendingIntent
                        if (remoteMessage.data["notificationAction"] != null && !remoteMessage.data["notificationAction"].isNullOrBlank()) {
                            deepLink = remoteMessage.data["notificationAction"].toString()
                            val url = Uri.parse(remoteMessage.data["notificationAction"].toString())
                                .buildUpon().appendQueryParameter("cInstanceId", cklindId).build()
                            PrefsHelper.putBoolean("is_deep_present_calvomex", true)

                            val deepIntent: Intent = Intent(Intent.ACTION_VIEW, url)
                            deepIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            deepIntent.putExtra(KEY_VALUE_PAIR, keyValuePairObject)

                            // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing
                            // PendingIntent whose intent matches (same action, data and component)
                            // and replaces its extras. FLAG_IMMUTABLE is required when targeting
                            // API 31 and later.
                            contentIntent = PendingIntent.getActivity(
                                this,
                                0,
                                deepIntent,
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        } else {
                            contentIntent = PendingIntent.getActivity(
                                this,
                                0,
                                launchIntent,
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        }
                        // Exactly "N" shows the notification, and any other value, such as "Y",
                        // suppresses it. A missing isSilent key also shows it.
                        if (remoteMessage.data != null && remoteMessage.data["isSilent"] != null) {
                            if (remoteMessage.data["isSilent"].toString() == "N") {
                                createNotification(remoteMessage, contentIntent)
                            }
                            Log.d(className, "isSilent Notification = ${remoteMessage.data["isSilent"]}}")
                        } else {
                            createNotification(remoteMessage, contentIntent)
                        }
                    }
                }
            } else {
                return;

            }
        } catch (e: Exception) {
            logException(e, "onMessageReceived")
        }
    }

    /**
     * Returns null for an empty string, for an IOException (which is logged through EventManager),
     * or when BitmapFactory cannot decode the data. The connection is disconnected in finally,
     * even when decoding throws.
     */
    private fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        return try {
        if (imageUrl.isNotEmpty()) {


            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                // use closes the input stream once decoding has finished or failed.
                connection.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } else {
            null
        }
        }catch (e: IOException){
            EventManager().exceptionLog(e,"image-postNotificationView")
            null
        }
    }

    /**
     * TAG is used only by onNewToken. CHANNEL_ID is the fallback channel for messages without a
     * mapped sound, and NOTIFICATION_ID is shared by every notification posted.
     */
    companion object {
        private const val TAG = "FirebaseMessaging"
        const val CHANNEL_ID = "calvomex"
        const val NOTIFICATION_ID = 123
    }
}
