/*
 * Reads the installed package's version name and measures how long ago a saved timestamp was. Both
 * are plain helpers with no shared state.
 */
package apputil;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** App version and elapsed-time helpers. */
public final class AppInfo {

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        // The package manager throws NameNotFoundException when it has no package of that name.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /** Time from savedTime ("yyyy-MM-dd HH:mm:ss", default locale) to now; unit 0 days, 1 hours, 2 minutes, else seconds. */
    public long timeDifference(int unit, String savedTime) throws ParseException {
        // Parsing uses the default locale and time zone. Text whose start does not match the
        // pattern throws ParseException.
        long saved = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(savedTime).getTime();
        // A saved time in the future gives a negative difference.
        long millis = System.currentTimeMillis() - saved;
        // TimeUnit truncates toward zero. For a time 2 h 30 m ago, unit 1 gives 2, unit 2 gives
        // 150 and unit 0 gives 0.
        switch (unit) {
            case 0:
                return TimeUnit.MILLISECONDS.toDays(millis);
            case 1:
                return TimeUnit.MILLISECONDS.toHours(millis);
            case 2:
                return TimeUnit.MILLISECONDS.toMinutes(millis);
            default:
                return TimeUnit.MILLISECONDS.toSeconds(millis);
        }
    }
}
