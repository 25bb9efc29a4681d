/*
 * Turns a Firebase data message of type "app_sdk" into a shown notification and records that its
 * campaign was viewed. notificationMessage is the entry point: it stores the campaign instance id
 * and view flags in PrefsHelper, reports a view through postNotificationView and again after a
 * 3-second delay when a flag is set, and appends the id to a stored comma-separated list. It then
 * builds a PendingIntent, either a deep link or the app's launch intent, and calls
 * createNotification unless the message is marked silent. createNotification reads the display
 * fields, picks or creates a notification channel for each sound name, downloads the image with
 * getBitmapFromUrl, and chooses one of six builder variants. Channel numbering persists in
 * PrefsHelper, while the fields hold values carried between the steps of a single call.
 */
package com.calvomex.insights.firebaseservices

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.calvomex.insights.classes.ErrorLogger
import com.calvomex.insights.classes.EventManager
import prefs.PrefsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class SecondFireBaseService {

    /**
     * Log tag for this class, taken from FireBaseMessagingService's simple name rather than this
     * class's own name.
     */
    private val className: String? = FireBaseMessagingService::class.simpleName
    /**
     * Written from the "notificationAction" key in notificationMessage, and from the first
     * "actions" entry in createNotification when one is present.
     */
    private var deepLink: String = ""
    /**
     * Extra key under which the raw "keyValuePairs" string is attached to both the launch intent
     * and the deep-link intent.
     */
    private val KEY_VALUE_PAIR: String = "keyValuePair"
    private var keyValuePairObject: String = ""
    /**
     * Channel id handed to the builder, resolved in the Android O+ block of createNotification.
     * Below O it is not reassigned, so it keeps the instance's earlier value.
     */
    private var selectChannelID: String = ""
    /**
     * deepLink keeps its value between calls on the same instance; notificationSound and
     * keyValuePairObject are cleared when a message does not carry their key.
     */
    private var notificationSound: String = ""
    /**
     * Name of a newly numbered sound channel such as "CALVOMEX-3", used as both its id and its
     * visible name.
     */
    private var channelName: String = ""
    var app_icon: Int = 0


    /**
     * Builds and shows the notification for one message, using the pendingIntent prepared by
     * notificationMessage (null means no tap target). Any exception, including bad JSON, bad
     * numbers or image failures other than IOException, is caught at the bottom, and nothing is
     * shown for that message.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private fun createNotification(
        remoteMessage: RemoteMessage,
        pendingIntent: PendingIntent?,
        context: Context
    ) {
        // A fixed id, so each notify call replaces the notification currently shown instead of
        // adding a new one.
        val notificationId = NOTIFICATION_ID
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Log.d("remote data : ", "" + remoteMessage)
        try {


            var image: String = ""
            var notificationAction: String = ""
            var title: String = ""
            var subtitle: String = ""
            var body: String = ""
            var actionTitle: String = ""
            remoteMessage.data?.let {
                // A missing or blank value becomes "", so the builder calls below never receive
                // null text.
                title =
                    if (!remoteMessage.data.getOrDefault("title", null)
                            .isNullOrBlank()
                    ) remoteMessage.data.getOrDefault(
                        "title",
                        null
                    ).toString() else ""
                subtitle =
                    if (!remoteMessage.data.getOrDefault("subtitleMessage", null)
                            .isNullOrBlank()
                    ) remoteMessage.data.getOrDefault(
                        "subtitleMessage",
                        null
                    ).toString() else ""
                body =
                    if (!remoteMessage.data.getOrDefault("body", null)
                            .isNullOrBlank()
                    ) remoteMessage.data.getOrDefault(
                        "body",
                        null
                    ).toString() else ""
                // A present but blank image value is kept. getBitmapFromUrl returns null for "",
                // which sends the build into the text-only branches.
                if (remoteMessage.data.getOrDefault("image", null) != null) {
                    image = remoteMessage.data.getOrDefault(
                        "image",
                        null
                    ).toString()
                    Log.d(className, "url = $image")
                }
                // Stored in a field rather than a local because the channel block below reads it.
                // It is reset to "" when absent, so a sound from an earlier message does not carry
                // over.
                if (remoteMessage.data.getOrDefault("notificationSound", null) != null) {
                    notificationSound = remoteMessage.data.getOrDefault(
                        "notificationSound",
                        null
                    ).toString()
                    Log.d(className, "notificationSound = $notificationSound")
                } else {
                    notificationSound = ""
                }


                actionTitle = ""
                // Set from "notificationAction" first. A valid "actions" array below overrides it.
                if (!remoteMessage.data.getOrDefault("notificationAction", null)
                        .isNullOrBlank()
                ) {
                    notificationAction = remoteMessage.data.getOrDefault(
                        "notificationAction",
                        null
                    ).toString()
                    this.deepLink = notificationAction
                }

                // Parse the actions JSON array
                if (!remoteMessage.data.getOrDefault("actions", null)
                        .isNullOrBlank()
                ) {
                    // Data payload values are strings, so the cast holds. JSONArray throws on
                    // malformed text, and the outer catch then skips the whole notification.
                    val actionsJson = remoteMessage.data.getOrDefault(
                        "actions",
                        null
                    ) as String
                    val actionsArray = JSONArray(actionsJson)

                    // Only the first action is used
                    if (actionsArray.length() > 0) {
                        val actionObject: JSONObject = actionsArray.getJSONObject(0)
                        // getString throws if "action" or "title" is missing from the first
                        // object, which also abandons the notification.
                        val actionValue = actionObject.getString("action")
                        val titleValue = actionObject.getString("title")

                        actionTitle = titleValue
                        notificationAction = actionValue
                        this.deepLink = notificationAction
                        Log.d(className, "Action: $actionValue, Title: $titleValue")
                    }
                }
            }


            // Create a notification channel (for Android Oreo and above)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val sound: Uri
                if (!notificationSound.isEmpty()) {
                    sound = Uri.parse(
                        "android.resource://"
                                + context.applicationInfo.packageName + "/raw/" + notificationSound// For sound
                    )
                    if (null != sound) {
                        // Each new sound gets its own numbered channel, remembered under the sound name
                        if (!PrefsHelper.hasKey(notificationSound)) {
                            // Example: the counter holds "2" and "chime" is new. value becomes 3,
                            // the channel is "CALVOMEX-3", the counter is saved as "3", and
                            // "chime" maps to "CALVOMEX-3". The first sound ever seen gets
                            // "CALVOMEX-1" instead.
                            if (PrefsHelper.hasKey("CHANNEL_NUMBER_CALVOMEX")) {
                                // The counter is kept as a string, so a non-numeric stored value
                                // throws here and the notification is dropped.
                                val number: Int =
                                    PrefsHelper.getString("CHANNEL_NUMBER_CALVOMEX")!!.toInt()
                                // This number is updated number required for creating the name of the channel
                                var value: Int = number + 1;
                                channelName = "CALVOMEX-" + value
                                PrefsHelper.putString(
                                    "CHANNEL_NUMBER_CALVOMEX",
                                    value.toString(),
                                )
                                PrefsHelper.putString(
                                    notificationSound,
                                    channelName,
                                )
                            } else {
                                channelName = "CALVOMEX-1"
                                PrefsHelper.putString("CHANNEL_NUMBER_CALVOMEX", "1")
                                PrefsHelper.putString(
                                    notificationSound,
                                    channelName,
                                )
                            }

                            // Created only the first time a sound name is seen. An Android
                            // channel's sound cannot be changed after creation, so each distinct
                            // sound needs its own channel.
                            val channel = NotificationChannel(
                                channelName,
                                channelName,
                                NotificationManager.IMPORTANCE_DEFAULT
                            )
                            channel.setSound(
                                sound,
                                AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .build()
                            )
                            // Later messages with the same sound skip creation and reuse the
                            // stored channel id.
                            notificationManager.createNotificationChannel(channel)
                        }

                    } else {
                        val notificationChannel = NotificationChannel(
                            CHANNEL_ID,
                            CHANNEL_ID,
                            NotificationManager.IMPORTANCE_DEFAULT
                        )
                        notificationManager.createNotificationChannel(notificationChannel)
                    }
                } else {
                    // If sound does not exist then creating general channel id and name
                    val notificationChannel = NotificationChannel(
                        CHANNEL_ID,
                        CHANNEL_ID,
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    // Runs on every message without a sound. Re-creating an existing channel id
                    // does not reset its user-visible settings.
                    notificationManager.createNotificationChannel(notificationChannel)
                }

                // Setting the channel id in selectChannelID required for builder
                if (!notificationSound.isEmpty()) {
                    // The !! cannot fail because hasKey was checked. The else case covers a sound
                    // name with no stored mapping.
                    selectChannelID =
                        if (PrefsHelper.hasKey(notificationSound)) PrefsHelper.getString(
                            notificationSound
                        )!! else CHANNEL_ID
                } else {
                    selectChannelID = CHANNEL_ID
                }
            }

            val appIcon = context.applicationInfo.icon
            // The icon resource id is stored as a string and parsed back. Without a saved value,
            // the application's own icon is used.
            val savedIcon = if (PrefsHelper.hasKey("notification_icon_calvomex")) {
                PrefsHelper.getString("notification_icon_calvomex")!!.toInt()
            } else {
                appIcon
            }
            val temp: NotificationCompat.Builder;
            // Each getBitmapFromUrl call opens a new connection, so with an image present it is
            // downloaded here and again for the big picture and the large icon.
            if (image?.let { getBitmapFromUrl(it) } != null) {
                if (pendingIntent != null) {
                    // An action button is added only when both the action target and its title are
                    // non-blank. Otherwise the notification is only tappable.
                    if (notificationAction.isBlank() || actionTitle.isBlank()) {
                        // Image layout: the large icon shows the picture while collapsed, and
                        // bigLargeIcon(null) hides it when expanded so it does not duplicate the
                        // big picture.
                        temp = NotificationCompat.Builder(context, selectChannelID)
                            .setSmallIcon(savedIcon)
                            .setContentTitle(title)
                            .setSubText(subtitle)
                            .setContentText(body)
                            .setStyle(
                                NotificationCompat.BigPictureStyle()
                                    .bigPicture(image?.let {
                                        getBitmapFromUrl(
                                            it
                                        )
                                    })
                                    .bigLargeIcon(null)
                            )
                            .setLargeIcon(image?.let {
                                getBitmapFromUrl(
                                    it
                                )
                            }) // Change your icon here
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    } else {
                        // Passing 0 as the action icon leaves the button without an icon. The
                        // button and the body share the same pendingIntent.
                        temp = NotificationCompat.Builder(context, selectChannelID)
                            .setSmallIcon(savedIcon)
                            .setContentTitle(title)
                            .setSubText(subtitle)
                            .setContentText(body)
                            .addAction(
                                NotificationCompat.Action.Builder(
                                    0,
                                    actionTitle,
                                    pendingIntent
                                ).build()
                            )
                            .setStyle(
                                NotificationCompat.BigPictureStyle()
                                    .bigPicture(image?.let {
                                        getBitmapFromUrl(
                                            it
                                        )
                                    })
                                    .bigLargeIcon(null)
                            )
                            .setLargeIcon(image?.let {
                                getBitmapFromUrl(
                                    it
                                )
                            }) // Change your icon here
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    }
                } else {
                    // temp variable to store builder value

                    temp = NotificationCompat.Builder(context, selectChannelID)
                        .setSmallIcon(savedIcon)
                        .setContentTitle(title)
                        .setSubText(subtitle)
                        .setContentText(body)
                        .setStyle(
                            NotificationCompat.BigPictureStyle()
                                .bigPicture(image?.let {
                                    getBitmapFromUrl(
                                        it
                                    )
                                })
                                .bigLargeIcon(null)
                        )
                        .setLargeIcon(image?.let {
                            getBitmapFromUrl(
                                it
                            )
                        }) // Change your icon here
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                }
            } else {
                if (pendingIntent != null) {

                    if (notificationAction.isBlank() || actionTitle.isBlank()) {
                        // Text layout: BigTextStyle repeats the body so long text can expand.
                        // These branches use PRIORITY_HIGH, while the image branches use
                        // PRIORITY_DEFAULT.
                        temp = NotificationCompat.Builder(context, selectChannelID)
                            .setSmallIcon(savedIcon)
                            .setContentTitle(title)
                            .setSubText(subtitle)
                            .setContentText(body)
                            .setStyle(
                                NotificationCompat.BigTextStyle()
                                    .bigText(body)
                            )
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)


                    } else {
                        temp = NotificationCompat.Builder(context, selectChannelID)
                            .setSmallIcon(savedIcon)
                            .setContentTitle(title)
                            .setSubText(subtitle)
                            .setContentText(body)
                            .addAction(
                                NotificationCompat.Action.Builder(
                                    0,
                                    actionTitle,
                                    pendingIntent
                                ).build()
                            )
                            .setStyle(
                                NotificationCompat.BigTextStyle()
                                    .bigText(body)
                            )
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                    }
                } else {
                    // Reached only when pendingIntent is null, so no content intent is attached.
                    temp = NotificationCompat.Builder(context, selectChannelID)
                        .setSmallIcon(savedIcon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSubText(subtitle)
                        .setStyle(
                            NotificationCompat.BigTextStyle()
                                .bigText(body)
                        )
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                }
            }


            // temp is definitely assigned, because every branch of the if/else tree above ends in
            // exactly one builder assignment.
            notificationManager.notify(notificationId, temp.build())
        } catch (e: Exception) {
            ErrorLogger.logException(e, "createNotification")
        }
    }

    /**
     * Saves the instance id and posts a "Notification Viewed" event of type "view". It catches its
     * own exceptions, so a failure here does not stop notificationMessage or the delayed retry.
     */
    private fun postNotificationView(context: Context, campaignCustomerInstanceId: String) {
        try {
            // Save the campaign instance id before reporting the view
            PrefsHelper.saveCampaignId(campaignCustomerInstanceId)
            Log.d(
                className,
                "Notification View Called CustomerInstanceId " + campaignCustomerInstanceId
            )
            EventManager().postEventInternal(
                "Notification Viewed",
                "",
                "view",
                "",
                context,
                campaignCustomerInstanceId
            )
        } catch (e: Exception) {
            ErrorLogger.logException(e, "postNotificationView")
        }
    }

    /**
     * Entry point for one incoming message. All work happens only when "type" equals "app_sdk" and
     * "campaignCustomerInstanceId" is present. Any exception thrown along the way is logged under
     * "onMessageReceived".
     */
    fun notificationMessage(remoteMessage: RemoteMessage, context: Context): Unit  {
        try {
            Log.d(TAG, "FireBase Data is : $remoteMessage")
            // Runs before any PrefsHelper call in this method.
            EventManager().initializeSharePreference(context)

            // The null checks are redundant with the equality test but harmless. Any other type
            // value leaves the message unhandled here.
            if (remoteMessage.data
                .getOrDefault("type", null) != null && remoteMessage.data.getOrDefault(
                    "campaignCustomerInstanceId",
                    null
                ) != null && remoteMessage.data
                    .getOrDefault("type", null) == "app_sdk"
            ) {

                Log.v(className, " Notification view called")
                // The data map holds strings, so this cast succeeds once the key is known to
                // exist.
                var cInstance =
                    remoteMessage.data.getOrDefault("campaignCustomerInstanceId", null) as String
                // Save the campaign instance id and mark the notification as viewed
                PrefsHelper.saveCampaignId(cInstance)
                PrefsHelper.setNotificationViewed(true)
                // Reset to false for every campaign message. It is set back to true below only
                // when a deep link is present.
                PrefsHelper.putBoolean(
                    "is_deep_present_calvomex", false
                )

                remoteMessage.data.let {
                    postNotificationView(
                        context,
                        remoteMessage.data.getOrDefault("campaignCustomerInstanceId", null) as String
                    )
                    // The view is posted once immediately, then this detached IO coroutine waits
                    // 3000 ms and posts it again only if isNotificationCaptured() returns exactly
                    // true. The coroutine is not tied to any lifecycle.
                    CoroutineScope(Dispatchers.IO).launch {

                        try {
                            delay(3000)
                            if (PrefsHelper.isNotificationCaptured() == true) {
                                // Call the postNotificationView function if isNotificationCaptured is true
                                Log.v(className, "Retrying after 3 seconds")
                                postNotificationView(
                                    context,
                                    remoteMessage.data.getOrDefault("campaignCustomerInstanceId", null) as String
                                )
                            } else {
                                Log.v(className, "Notification status already captured")
                            }
                        } catch (e: Exception) {
                            ErrorLogger.logException(e, "postNotificationView")
                        }
                    }

                    // Comma-separated list of campaign instance ids already seen.
                    var value = PrefsHelper.getNotificationInstances();


                    if (cInstance.length > 0) {
                        // Checking if value contains the cInstance value or not
                        if (value != null && !value.split(",").contains(cInstance)) {
                            value = "$value,$cInstance"
                            Log.v(className, " Notification instances " + value)
                            PrefsHelper.saveNotificationInstances(value)
                        }
                    }
                }
                remoteMessage.data.let {
                    val targetPackageName =
                        context.applicationInfo.packageName
                    // When the package has no launch intent, nothing is displayed, although the
                    // view has already been posted above.
                    val intent = context.packageManager.getLaunchIntentForPackage(targetPackageName)
                    if (intent != null) {
                        // If the app can be launched
                        PrefsHelper.saveCampaignId(cInstance)

                        // A blank or missing value clears keyValuePairObject, so an earlier
                        // message's pairs are never attached.
                        if (!remoteMessage.data.getOrDefault("keyValuePairs", null)
                                .isNullOrBlank()
                        ) {
                            keyValuePairObject = remoteMessage.data.getOrDefault(
                                "keyValuePairs",
                                null
                            ).toString()
                        } else {
                            keyValuePairObject = ""
                        }


                        // Redirection Tab
                        val launchIntent: Intent? = context.applicationInfo?.packageName?.let {

                            context.packageManager.getLaunchIntentForPackage(
                                it
                            )
                        }
                        launchIntent?.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        launchIntent?.putExtra("", cInstance)
                        launchIntent?.putExtra(KEY_VALUE_PAIR, keyValuePairObject)

                        val notificationAction =
                            remoteMessage.data.getOrDefault("notificationAction", null)

                        // Chooses the tap target: a deep link when "notificationAction" is
                        // non-blank, otherwise the app launch intent.
                        val pendingIntent: PendingIntent? = if (!notificationAction.isNullOrBlank()) {

                            deepLink = remoteMessage.data.getOrDefault(
                                "notificationAction",
                                null
                            ).toString()
                            val deep_link = Uri.parse(
                                remoteMessage.data.getOrDefault(
                                    "notificationAction",
                                    null
                                ).toString()
                            )

                            val finalDeepLinkURI =
                                deep_link.buildUpon().appendQueryParameter("cInstanceId", cInstance)
                                    .build()
                            // Set the value true if the deeplink is present in the notificationAction
                            PrefsHelper.putBoolean(
                                "is_deep_present_calvomex", true
                            )

                            val intentURI = Intent(Intent.ACTION_VIEW, finalDeepLinkURI)
                            intentURI.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            intentURI.putExtra(KEY_VALUE_PAIR, keyValuePairObject)

                            // Request code 0 is shared by every notification. With
                            // FLAG_UPDATE_CURRENT, a matching earlier PendingIntent gets its
                            // extras replaced instead of a new one being created.
                            PendingIntent.getActivity(
                                context, 0, intentURI,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            )
                        } else {
                            PendingIntent.getActivity(
                                context, 0, launchIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            )

                        }

                        // Silent notifications are not shown
                        if (remoteMessage.data != null
                            && remoteMessage.data.getOrDefault("isSilent", null) != null
                        ) {
                            if (remoteMessage.data.getOrDefault("isSilent", null).toString().equals("N")) {
                                createNotification(remoteMessage, pendingIntent, context)
                            }
                            Log.d(
                                className,
                                "isSilent Notification = " + remoteMessage.data.getOrDefault(
                                    "isSilent",
                                    null
                                ) + "}"
                            )


                        } else {
                            // Notification Create function
                            createNotification(remoteMessage, pendingIntent, context)

                        }
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e, "onMessageReceived")
        }
    }

    /**
     * Downloads and decodes an image. It returns null for an empty URL, an IOException or
     * undecodable data. Other exceptions, such as a failed cast for a non-HTTP URL, propagate to
     * createNotification's catch.
     */
    private fun getBitmapFromUrl(url: String): Bitmap? {
        return try {
            if (url.isNotEmpty()) {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.doInput = true
                    connection.connect()
                    // decodeStream returns null when the bytes are not a supported image. use
                    // closes the stream in either case.
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    // Disconnecting in finally releases the connection even when decoding throws.
                    connection.disconnect()
                }
            } else {
                null
            }
        } catch (e: IOException) {
            // Network failures are reported through EventManager and turned into null, so the
            // caller falls back to a text-only notification.
            EventManager().exceptionLog(e, "image-postNotificationView")
            null
        }
    }

    /**
     * NOTIFICATION_ID is the single id reused by every notify call. CHANNEL_ID is the fallback
     * channel used when a message has no sound or the sound has no stored channel.
     */
    companion object {
        private const val TAG = "FirebaseMessaging"
        const val NOTIFICATION_ID = 123
        const val CHANNEL_ID = "calvomex"
    }

}
