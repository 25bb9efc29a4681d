/*
 * Packs one of thirty unrelated deferred actions into a single Runnable. The constructor stores a
 * receiver (target), a selector (kind) and an argument (payload), and run() picks the private
 * handler for that kind. Each handler casts target and payload to the types it expects, so a
 * mismatched pair fails with ClassCastException only when run() executes, not when the task is
 * built. The handlers cover media timeline updates, crash-report metadata, Flutter channel calls,
 * image re-encoding, session analytics, Firebase task completion and a pending queue whose events
 * and requests are changed only under its lock. Instances share no state; whatever state changes
 * lives in the target objects.
 */
package background.tasks

import activity.ActivityCallback
import activity.ActivityListener
import analytics.EventAction
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.util.Log
import bridge.MessageSender
import bridge.MessengerHandle
import callbacks.ReplyCallback
import callbacks.StoreCallback
import cleanup.CleanupTask
import com.adjust.sdk.ActivityHandler
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustThirdPartySharing
import com.facebook.FacebookActivity
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.calvomex.insights.firebaseservices.NotificationClickReceiver
import app.deeplink.InitializationNotifier
import consentplugin.PluginState
import crash.CrashReportManager
import crash.CrashReportWorker
import crashlog.MetadataSender
import crashlog.StringSanitizer
import debug.ImageDebugFlags
import encoders.ImageFormatEncoder
import events.ItemState
import events.QueueItem
import exif.ExifReader
import formats.ImageFormatRegistry
import handlers.KindedHandler
import imaging.ImageEncodeRequest
import io.flutter.plugins.firebase.crashlytics.FlutterError
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import items.RequestItem
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicMarkableReference
import jobs.JobRequest
import jobs.JobSchedulerHolder
import data.MessageBuilder
import lifecycle.LifecycleTask
import loaders.ImageLoaderTask
import logging.ImageLog
import maps.GoogleMapsTileRequest
import maps.MapsCodec
import maps.TilePoint
import media.FixedTimeline
import media.PlaybackTimeline
import model.SessionConfig
import model.SessionMetadata
import plugin.ChannelHandler
import plugin.TileOverlayHolder
import priority.JobPriority
import queue.PendingQueue
import requests.PendingEvent
import requests.PendingRequest
import results.ResultCallback
import runtime.MetadataChanged
import runtime.ReuseEvaluation
import runtime.SessionCounters
import sdk.ConsentResult
import sdk.FirebaseAppHandle
import session.SessionController
import startup.BackgroundInitTask
import store.UserIdentifierStore
import webview.ChannelSession
import webview.ReplyHandler
import webview.ResponseListener
import workers.SharedPreferenceHolder

/**
 * target and payload are untyped, so kind must match the pair it is given: kind 5, for example,
 * needs an ImageEncodeRequest target and a Context payload.
 */
class RunnableTask(@JvmField val target: Any?, @JvmField val kind: Int, @JvmField val payload: Any?) : Runnable {

    /**
     * Fixes kind at 9, so run() applies the given config to the controller's runtime through run9.
     */
    constructor(controller: SessionController?, sessionConfig: SessionConfig?, evaluation: ReuseEvaluation?) :
        this(controller, 9, sessionConfig)

    override fun run() {
        // Kinds 0 through 28 map to the handler with the same number; every other value, including
        // 29, negatives and anything larger, falls through to run29.
        when (kind) {
            0 -> run0()
            1 -> run1()
            2 -> run2()
            3 -> run3()
            4 -> run4()
            5 -> run5()
            6 -> run6()
            7 -> run7()
            8 -> run8()
            9 -> run9()
            10 -> run10()
            11 -> run11()
            12 -> run12()
            13 -> run13()
            14 -> run14()
            15 -> run15()
            16 -> run16()
            17 -> run17()
            18 -> run18()
            19 -> run19()
            20 -> run20()
            21 -> run21()
            22 -> run22()
            23 -> run23()
            24 -> run24()
            25 -> run25()
            26 -> run26()
            27 -> run27()
            28 -> run28()
            else -> run29()
        }
    }

    private fun run0() {
        val worker = target as PlaybackController
        val streamInfo = worker.streamInfo
        val timeline = payload as PlaybackTimeline
        // With no stream info the supplied timeline is kept; otherwise a fixed timeline of unknown
        // duration is installed, while durationUs below is still read from the payload timeline.
        worker.timeline = if (streamInfo == null) timeline else FixedTimeline(FixedTimeline.UNKNOWN)
        worker.durationUs = timeline.durationUs()
        // The worker counts as unbounded only when its length is not known and the timeline
        // reports UNKNOWN duration; mode then becomes 7, otherwise 1.
        val unbounded = !worker.lengthKnown && timeline.durationUs() == FixedTimeline.UNKNOWN
        worker.unbounded = unbounded
        worker.mode = if (unbounded) 7 else 1
        // A worker that is already prepared only tells its listener about the change; the first
        // timeline completes preparation instead.
        if (worker.prepared) {
            worker.listener.onTimelineChanged(worker.durationUs, timeline.isSeekable(), worker.unbounded)
        } else {
            worker.finishPreparation()
        }
    }

    private fun run1() {
        (target as CrashReportManager).setValue(payload as String, false)
    }

    private fun run2() {
        val worker = target as CrashReportWorker
        val crashReportManager = worker.manager
        val counter = worker.counters
        // Both counters are written as custom keys before the exception is recorded, so the report
        // carries the counts read at this moment; increments made after these reads are not
        // included.
        crashReportManager.putKey(
            "com.crashlytics.on-demand.recorded-exceptions",
            java.lang.Integer.toString((counter.recorded as AtomicInteger).get())
        )
        worker.manager.putKey(
            "com.crashlytics.on-demand.dropped-exceptions",
            java.lang.Integer.toString((counter.dropped as AtomicInteger).get())
        )
        // The thread recorded is the one running this task, not necessarily the thread where the
        // error arose.
        val currentThread = Thread.currentThread()
        val settingsProvider = crashReportManager.settingsProvider
        // Without a settings provider the exception is not recorded at all, only a warning is
        // logged.
        if (settingsProvider == null) {
            Log.w("FirebaseCrashlytics", "settingsProvider not set", null)
        } else {
            crashReportManager.recordException(settingsProvider, currentThread, payload as FlutterError, true)
        }
    }

    private fun run3() {
        persistUserIdentifier()
    }

    private fun run4() {
        val worker = target as InitializationNotifier
        InitializationNotifier.log.debug("Notifying the init completed listener")
        val callbackHolder = worker.callbackHolder
        val consentResult = payload as ConsentResult
        // The result reaches Dart as the string form of a message holding a single
        // consentGdprApplies entry, and no reply callback is passed.
        val channel = (callbackHolder.target as PluginState).channel
        val message = MessageBuilder.create()
        message.put("consentGdprApplies", consentResult.gdprApplies)
        channel.invokeMethod("initCompletedCallback", message.build().toString(), null)
    }

    private fun run5() {
        val context = payload as Context
        val worker = target as ImageEncodeRequest
        // Arguments are positional: bytes, width, height, quality, extra rotation, keep-EXIF flag,
        // format id, alpha flag, sampling size. These casts run outside the try below.
        val arguments = worker.call.arguments as List<*>
        val bytes = arguments[0] as ByteArray
        val sourceWidth = arguments[1] as Int
        val sourceHeight = arguments[2] as Int
        val compressQuality = arguments[3] as Int
        val extraRotation = arguments[4] as Int
        val preserveExif = arguments[5] as Boolean
        val formatId = arguments[6] as Int
        val hasAlphaLayer = arguments[7] as Boolean
        val samplingSize = arguments[8] as Int
        // EXIF rotation is read only when EXIF is to be kept, and an unreadable header counts as 0
        // degrees.
        val rotation = if (preserveExif) {
            try {
                ExifReader(ByteArrayInputStream(bytes)).rotationDegrees()
            } catch (_: Exception) {
                0
            }
        } else {
            0
        }
        val adjustedWidth: Int
        val adjustedHeight: Int
        // Quarter turns swap the target size: a 4000x3000 source with EXIF rotation 90 is encoded
        // with width 3000 and height 4000.
        if (rotation == 90 || rotation == 270) {
            adjustedWidth = sourceHeight
            adjustedHeight = sourceWidth
        } else {
            adjustedWidth = sourceWidth
            adjustedHeight = sourceHeight
        }
        // An unknown format id replies null and returns before any output stream is created.
        val encoder = ImageFormatRegistry.encoders.get(formatId) as ImageFormatEncoder?
        if (encoder == null) {
            ImageLog.log("No support format.")
            worker.reply(null)
            return
        }
        // The two rotations are summed without normalising: an extra 90 plus EXIF 270 passes 360
        // to the encoder.
        val finalRotation = extraRotation + rotation
        val outputStream = ByteArrayOutputStream()
        try {
            encoder.encode(
                context,
                bytes,
                outputStream,
                adjustedWidth,
                adjustedHeight,
                compressQuality,
                finalRotation,
                hasAlphaLayer,
                samplingSize
            )
            // Every path after the format check sends exactly one reply: the encoded bytes on
            // success, or null if the encoder throws.
            worker.reply(outputStream.toByteArray())
        } catch (exception: Exception) {
            // The stack trace is printed only when the debug flag is set; the failure is otherwise
            // silent apart from the null reply.
            if (ImageDebugFlags.showLog) {
                exception.printStackTrace()
            }
            worker.reply(null)
        } finally {
            outputStream.close()
        }
    }

    private fun run6() {
        (target as ResultCallback?)?.deliver(payload as Serializable?)
    }

    private fun run7() {
        val worker = target as UserIdentifierStore
        (worker.target as MetadataSender).send(worker.name as String, payload as MutableList<String?>)
    }

    private fun run8() {
        val worker = target as SessionController
        val sessionRuntime = worker.environment.runtime
        val metadata = payload as SessionMetadata
        // The metadata is stored before listeners are told, so a listener reading the runtime
        // during event 25 already sees the new value.
        sessionRuntime.metadata = metadata
        val metadataChanged = MetadataChanged(metadata)
        sessionRuntime.listeners.send(
            25,
            metadataChanged
        )
    }

    private fun run9() {
        val worker = target as SessionController
        val environment = worker.environment
        val sessionConfig = payload as SessionConfig?
        val sessionRuntime = environment.runtime
        // The config, which may be null, is set first, then event 1017 is dispatched with the
        // dispatcher's current event time.
        sessionRuntime.config = sessionConfig
        val eventDispatcher = sessionRuntime.analytics
        eventDispatcher.dispatch(
            eventDispatcher.currentEventTime(),
            1017,
            EventAction(6)
        )
    }

    private fun run10() {
        clearDeviceState()
    }

    private fun run11() {
        val worker = target as BackgroundInitTask
        // Any scheduling failure is swallowed so that the latch below is always counted down and a
        // thread waiting on it is not blocked.
        try {
            val registry = worker.registry
            // The stored request is rescheduled with its priority raised to HIGHEST before being
            // handed to the shared scheduler.
            val jobInfo = (registry.request as JobRequest).withPriority(JobPriority.HIGHEST)
            JobSchedulerHolder.getInstance().scheduler.schedule(jobInfo, 1)
        } catch (_: Exception) {
        }
        (payload as CountDownLatch).countDown()
    }

    private fun run12() {
        // target is an app name. An IllegalStateException from delete is ignored and still
        // completes the task with null; any other exception, including one from getInstance, is
        // set on the task instead.
        val appName = target as String
        val taskCompletionHandler = payload as TaskCompletionSource<Any?>
        try {
            val firebaseApp = FirebaseAppHandle.getInstance(appName)
            try {
                firebaseApp.delete()
            } catch (_: IllegalStateException) {
            }
            taskCompletionHandler.setResult(null)
        } catch (exception: Exception) {
            taskCompletionHandler.setException(exception)
        }
    }

    private fun run13() {
        val taskCompletionHandler = payload as TaskCompletionSource<Any?>
        // The task completes with null after perform() returns, or with the exception perform()
        // threw.
        val cleanupTask = target as CleanupTask
        try {
            cleanupTask.perform()
            taskCompletionHandler.setResult(null)
        } catch (exception: Exception) {
            taskCompletionHandler.setException(exception)
        }
    }

    private fun run14() {
        (target as MessageSender).send(payload as ArrayList<Any?>)
    }

    private fun run15() {
        FlutterFirebaseMessagingBackgroundService.i.i(target as Intent, payload as CountDownLatch)
    }

    private fun run16() {
        val lifecycleTask = target as LifecycleTask
        val state = lifecycleTask.state
        // If the state is already closed, the loader is neither run nor added.
        if (!state.isClosed()) {
            val context = lifecycleTask.host.context
            val loaderTask = payload as ImageLoaderTask
            loaderTask.load(
                context,
                lifecycleTask.options
            )
            // The state may have closed while loading.
            if (!state.isClosed()) {
                state.pending().add(loaderTask)
            }
        }
    }

    private fun run17() {
        // The channel name is a fixed prefix plus the overlay holder's suffix, so each holder gets
        // its own channel.
        val worker = target as GoogleMapsTileRequest
        val args = worker.args
        val overlayHolder = args.api as TileOverlayHolder
        val zoom = worker.zoom.toLong()
        val channelName = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile${overlayHolder.suffix as String}"
        val codec = MapsCodec.DEFAULT
        val binaryMessenger = overlayHolder.messenger as MessengerHandle
        val channel = com.google.firebase.messaging.w_2(binaryMessenger, channelName, codec, null)
        val tilePoint = payload as TilePoint
        // The message is the list [overlay name, tile point, zoom as Long], and the reply callback
        // of kind 15 also receives the channel name.
        channel.a0(
            listOf(args.name as String, tilePoint, zoom).toCollection(ArrayList(3)),
            ReplyCallback(worker, 15, channelName)
        )
    }

    /**
     * The false argument tells JobService that the job does not want to be rescheduled.
     */
    private fun run18() {
        (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
    }

    private fun run19() {
        val listener = ResponseListener(1)
        val channelSession = target as ChannelSession
        val messageHandler = channelSession.handler
        val messageArg = payload as String
        val serviceRegistry = messageHandler.registry
        val messageCodec = serviceRegistry.codec()
        val binaryMessenger = serviceRegistry.messenger as MessengerHandle
        // Posts the JavaScript channel message over a fixed channel name using the registry's own
        // codec and messenger.
        val channel = com.google.firebase.messaging.w_2(
            binaryMessenger,
            "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
            messageCodec,
            null
        )
        val reply = ReplyHandler(
            listener,
            8
        )
        // The arguments are [session, message]; the reply goes to a ReplyHandler of kind 8
        // wrapping a ResponseListener of kind 1.
        channel.a0(arrayListOf(channelSession, messageArg), reply)
    }

    private fun run20() {
        ((target as ResultCallback).delegate as ResultCallback).deliver(payload)
    }

    private fun run21() {
        val activityHandler = target as ActivityHandler
        ActivityHandler.U(payload as AdjustThirdPartySharing, activityHandler)
    }

    private fun run22() {
        val instance = target as ActivityHandler
        ActivityHandler.g(instance, payload as AdjustConfig)
    }

    private fun run23() {
        (target as ChannelHandler).handleIntent(payload as Intent)
    }

    private fun run24() {
        // The task completes with whatever the source returns, or with the exception it throws.
        val taskCompletionHandler = payload as TaskCompletionSource<Any?>
        val source = target as com.google.firebase.messaging.p_2
        try {
            taskCompletionHandler.setResult(source.a())
        } catch (exception: Exception) {
            taskCompletionHandler.setException(exception)
        }
    }

    private fun run25() {
        NotificationClickReceiver.a(target as NotificationClickReceiver, payload as Context)
    }

    private fun run26() {
        val facebookActivity = target as FacebookActivity
        val activityCallback = payload as ActivityCallback
        facebookActivity.a.a(ActivityListener(activityCallback, facebookActivity))
    }

    private fun run27() {
        addRequest()
    }

    private fun run28() {
        enqueueEvent()
    }

    private fun run29() {
        // Run under the queue lock, and only once the queue has started; otherwise the tag is
        // ignored.
        val worker = target as PendingQueue
        val eventTag = payload as String?
        synchronized(worker.lock) {
            if (worker.started) {
                val droppedItems = mutableListOf<QueueItem>()
                for (event in worker.items) {
                    // Only items whose name equals the tag are refreshed; after refresh, state 2
                    // items are dropped and state 1 items are started.
                    if ((event as ItemState).name.equals(eventTag)) {
                        event.refresh()
                        if (event.state == 2) {
                            droppedItems.add(event)
                        } else if (event.state == 1) {
                            event.start(worker.context)
                        }
                    }
                }
                // Removal happens after the loop so the collection is not changed while it is
                // being iterated.
                worker.items.removeAll(droppedItems)
            }
        }
    }

    private fun persistUserIdentifier() {
        val worker = target as CrashReportWorker
        val rawIdentifier = payload as String
        val userIdentifierStore = worker.manager.identifierStore
        // The identifier is sanitized with a 1024 limit before comparison, so two raw values that
        // sanitize the same count as unchanged.
        val cleanedIdentifier = StringSanitizer.sanitize(1024, rawIdentifier)
        // Comparing and setting under the reference's monitor keeps concurrent callers from both
        // seeing a stale value and writing.
        synchronized(userIdentifierStore.userIdReference as AtomicMarkableReference<*>) {
            val currentIdentifier =
                (userIdentifierStore.userIdReference as AtomicMarkableReference<*>).reference as String?
            if (cleanedIdentifier == currentIdentifier) {
                // An unchanged identifier returns early, so nothing is written or submitted to the
                // store.
                return
            }
            (userIdentifierStore.userIdReference as AtomicMarkableReference<String?>).set(cleanedIdentifier, true)
        }
        (userIdentifierStore.workers as SharedPreferenceHolder).worker.submit(StoreCallback(userIdentifierStore, 1))
    }

    private fun clearDeviceState() {
        val controller = target as SessionController
        val counters = payload as SessionCounters
        // Synchronizes on the counters before they are reported.
        synchronized(counters) {
        }
        val environment = controller.environment
        val sessionRuntime = environment.runtime
        val dispatcher = sessionRuntime.analytics
        // The event time is taken for the dispatcher's reading period, and the same time is passed
        // to the handler it dispatches.
        val eventTime = dispatcher.eventTimeFor(dispatcher.periods.reading as PeriodKey)
        dispatcher.dispatch(
            eventTime,
            1020,
            KindedHandler(
                eventTime,
                counters,
                23
            )
        )
        // The config is cleared only after event 1020 with the counters has been dispatched.
        sessionRuntime.config = null
    }

    private fun enqueueEvent() {
        val queue = target as PendingQueue
        val item = payload as PendingEvent
        synchronized(queue.lock) {
            // The event is queued whether or not the queue has started; before start it only waits
            // in the queue.
            queue.enqueue(item)
            if (!queue.started) {
                return
            }
            (item as ItemState).start(queue.context)
        }
        // Pending work is processed and state updated outside the lock, and only when the queue
        // had already started.
        queue.processPending()
        queue.updateState()
    }

    private fun addRequest() {
        val queue = target as PendingQueue
        val item = payload as PendingRequest
        synchronized(queue.lock) {
            // The key is tracked before the request is added, so a started queue already knows the
            // key when the request starts.
            queue.track((item as RequestItem).key)
            queue.requests.add(item)
            if (!queue.started) {
                return
            }
            (item as RequestItem).start(queue.context)
        }
        queue.processPending()
        queue.updateState()
    }
}
