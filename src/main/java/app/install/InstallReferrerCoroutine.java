/*
 * Runs as a Kotlin coroutine body that reads the install referrer once the client is connected and
 * decides whether to record an app install event. It takes the client, context and log tag from an
 * InstallReferrerData, and an AppDatabase from a Ref holder that must be filled before the body
 * runs. The decision combines the current app version with two preference entries, a stored
 * install time and a success flag, and may track an analytics event, launch InstallEventSender, or
 * both. Failures are logged through ErrorLogger and the body then returns Unit.
 */
package app.install;

import analytics.AnalyticsTracker;

import android.content.Context;
import android.util.Log;

import apputil.AppInfo;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.calvomex.insights.classes.ErrorLogger;
import com.calvomex.insights.localrespository.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CoroutineScope;

import sdk.InstallReferrerData;
import prefs.PrefsHelper;

import versions.VersionUtils;

public final class InstallReferrerCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Source of the referrer client, context and tag; its fields are read untyped and cast inside
     * invokeSuspend, and it is also handed to InstallEventCallback.
     */
    public final InstallReferrerData referrerData;
    /**
     * Shared holder whose element is cast to AppDatabase each time events are queried; a null
     * element throws inside the outer try and is only logged.
     */
    public final Ref.ObjectRef databaseHolder;

    /**
     * Arity 2 matches the (scope, continuation) shape of Function2.
     */
    public InstallReferrerCoroutine(InstallReferrerData installReferrerData, Ref.ObjectRef databaseHolder, Continuation continuation) {
        super(2, continuation);
        this.referrerData = installReferrerData;
        this.databaseHolder = databaseHolder;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new InstallReferrerCoroutine(this.referrerData, this.databaseHolder, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((InstallReferrerCoroutine) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        InstallReferrerData installReferrerData = this.referrerData;
        // Rethrows a failed resume result before any work is done.
        ResultKt.throwOnFailure(obj);
        InstallReferrerClient installReferrerClient;
        try {
            // A client of the wrong type fails the cast here and ends the body after logging.
            installReferrerClient = (InstallReferrerClient) installReferrerData.client;
        } catch (Exception e) {
            ErrorLogger.log(e, "onInstallReferrerSetupFinished");
            return unit;
        }
        Context context = (Context) installReferrerData.context;
        String tag = (String) installReferrerData.logTag;
        String installVersion;
        try {
            // getInstallReferrer can throw, and a null details object or URL fails the null
            // checks; either way the body ends here after logging.
            ReferrerDetails referrerDetails = installReferrerClient.getInstallReferrer();
            Intrinsics.checkNotNullExpressionValue(referrerDetails, "installReferrerClient.installReferrer");
            String referrerUrl = referrerDetails.getInstallReferrer();
            Intrinsics.checkNotNullExpressionValue(referrerUrl, "referrerDetails.installReferrer");
            long referrerClickTimestampSeconds = referrerDetails.getReferrerClickTimestampSeconds();
            long installBeginTimestampSeconds = referrerDetails.getInstallBeginTimestampSeconds();
            // installVersion may be null, which counts as a version mismatch below.
            installVersion = referrerDetails.getInstallVersion();
            Log.d("InstallReferrer", "Referrer URL: ".concat(referrerUrl));
            Log.d("InstallReferrer", "Click Time: " + referrerClickTimestampSeconds);
            Log.d("InstallReferrer", "Install Time: " + installBeginTimestampSeconds);
            Log.d("InstallReferrer", "Install Version: " + installVersion);
            Log.d(tag, "App Version : " + AppInfo.getVersionName(context));
        } catch (Exception e) {
            ErrorLogger.log(e, "onInstallReferrerSetupFinished");
            return unit;
        }
        Ref.ObjectRef databaseHolder = this.databaseHolder;
        try {
            // the install is only treated as the first one when the installed version is the current one
            boolean sameVersion = false;
            // Example: when VersionUtils.matches accepts the current version name against
            // installVersion, sameVersion is true; a null installVersion leaves it false.
            if (installVersion != null) {
                sameVersion = VersionUtils.matches(AppInfo.getVersionName(context), installVersion);
            }
            // Mismatch path: stores now as the install time and sets the flag true without
            // tracking, so a later run on a matching version takes the already-captured branch.
            if (!sameVersion) {
                Log.d(tag, "First installed version is different from current version");
                String preferencesName = PrefsHelper.preferencesName;
                String installTime;
                try {
                    Date time = Calendar.getInstance().getTime();
                    // If formatting fails, the error is logged and an empty string is stored as
                    // the time.
                    installTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(time);
                    Intrinsics.checkNotNullExpressionValue(installTime, "formattedDateTime");
                } catch (Exception e) {
                    ErrorLogger.log(e, "getCurrentDateAndTime");
                    installTime = "";
                }
                PrefsHelper.putString("app_install_new_time_calvomex", installTime);
                PrefsHelper.putBoolean("app_install_success_new_calvomex", true);
                // InstallEventSender is launched only when the local database holds at least one
                // "App Launched" event; the same check guards each launch below.
                if (!((AppDatabase) databaseHolder.element).eventDao().getEventsByName("App Launched").isEmpty()) {
                    new InstallEventSender(context, 0).launchInstallEvent();
                }
            } else if (PrefsHelper.contains("app_install_new_time_calvomex")) {
                // A true flag marks the install event as already confirmed, so at most the sender
                // runs again and nothing is tracked.
                if (PrefsHelper.contains("app_install_success_new_calvomex") && PrefsHelper.getBoolean("app_install_success_new_calvomex")) {
                    if (!((AppDatabase) databaseHolder.element).eventDao().getEventsByName("App Launched").isEmpty()) {
                        new InstallEventSender(context, 0).launchInstallEvent();
                    }
                    Log.d(tag, "App installed event already captured");
                } else {
                    AppInfo appInfo = new AppInfo();
                    String savedInstallTime = PrefsHelper.getString("app_install_new_time_calvomex");
                    Intrinsics.checkNotNull(savedInstallTime);
                    // Retry throttle: the event is tracked again only when timeDifference(0,
                    // stored time) exceeds 2, and the stored time is then reset to now, so the
                    // next retry waits again; at 2 or below nothing happens.
                    if (appInfo.timeDifference(0, savedInstallTime) > 2L) {
                        LinkedHashMap<String, String> installProperties = new LinkedHashMap<>();
                        installProperties.put("app-install-version", installVersion);
                        // Callback variant 0 here against 1 on the first run; the flag is not
                        // touched on this path, so retries continue while it stays false.
                        InstallEventCallback installEventCallback = new InstallEventCallback(installReferrerData, 0);
                        AnalyticsTracker.INSTANCE.track("Mobile App Installed", installEventCallback);
                        String installTime;
                        try {
                            Date time = Calendar.getInstance().getTime();
                            installTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(time);
                            Intrinsics.checkNotNullExpressionValue(installTime, "formattedDateTime");
                        } catch (Exception e) {
                            ErrorLogger.log(e, "getCurrentDateAndTime");
                            installTime = "";
                        }
                        PrefsHelper.putString("app_install_new_time_calvomex", installTime);
                        Log.d(tag, "App installed event called");
                    }
                }
            } else {
                // First run on this version with no stored time. The event is tracked with
                // callback variant 1 and the flag starts false, so later runs take the retry
                // branch above until the flag is true. The flag is written before tracking so that
                // an early callback's true is not overwritten.
                PrefsHelper.putBoolean("app_install_success_new_calvomex", false);
                LinkedHashMap<String, String> installProperties = new LinkedHashMap<>();
                installProperties.put("app-install-version", installVersion);
                InstallEventCallback installEventCallback = new InstallEventCallback(installReferrerData, 1);
                AnalyticsTracker.INSTANCE.track("Mobile App Installed", installEventCallback);
                String installTime;
                try {
                    Date time = Calendar.getInstance().getTime();
                    installTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(time);
                    Intrinsics.checkNotNullExpressionValue(installTime, "formattedDateTime");
                } catch (Exception e) {
                    ErrorLogger.log(e, "getCurrentDateAndTime");
                    installTime = "";
                }
                PrefsHelper.putString("app_install_new_time_calvomex", installTime);
                Log.d(tag, "App installed event called");
                if (!((AppDatabase) databaseHolder.element).eventDao().getEventsByName("App Launched").isEmpty()) {
                    new InstallEventSender(context, 0).launchInstallEvent();
                }
            }
        } catch (Exception e) {
            // Preference, database and tracking failures all land here, so one broken step skips
            // the rest while the coroutine still completes normally.
            ErrorLogger.log(e, "onInstallReferrerSetupFinished");
        }
        return unit;
    }
}
