// Stand-in for the Flutter crashlytics plugin's error type: an Exception with a message.
package io.flutter.plugins.firebase.crashlytics;

/** An error reported from Flutter code. */
public class FlutterError extends Exception {
    public FlutterError(String message) {
        super(message);
    }
}
