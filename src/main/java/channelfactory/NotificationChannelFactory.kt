package channelfactory

import android.app.NotificationChannel
import android.app.NotificationManager

/** Builds the notification channels of the push services. */
object NotificationChannelFactory {
    @JvmStatic
    fun create(id: String, name: String) = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)

    @JvmStatic
    fun createDefault() = create("calvomex", "calvomex")
}
