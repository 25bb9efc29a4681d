/*
 * Wraps one private SharedPreferences file behind static functions that Java can call. init opens
 * the file and must run before any other call, because reading the lateinit prefs field before
 * then throws. Generic get and put helpers back the typed ones, and every write goes through
 * edit().apply(), which is asynchronous on disk but visible to later reads at once. Several
 * functions only forward to another function with the same key, so both names read and write one
 * stored value.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

/** Static access to the one preferences file of the library; open it with [init] first. */
object PrefsHelper {
    @JvmField
    val preferencesName = "calvomex_insights_prefs"

    private const val CAMPAIGN_ID = "campaign_instance_id_calvomex"
    private const val VIEW_PENDING = "notification_view_pending_calvomex"
    private const val INSTANCES = "notification_instances_calvomex"

    private lateinit var prefs: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        // Calling init again replaces the handle; MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun contains(key: String): Boolean = prefs.contains(key)

    @JvmStatic
    fun hasKey(key: String): Boolean = contains(key)

    /**
     * An absent key reads as null, not as an empty string.
     */
    @JvmStatic
    fun getString(key: String): String? = prefs.getString(key, null)

    @JvmStatic
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * An absent key reads as false, so isNotificationViewPending checks contains first to tell
     * "never set" apart from false.
     */
    @JvmStatic
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    @JvmStatic
    fun saveCustomerInstanceId(id: String) = putString(CAMPAIGN_ID, id)

    /**
     * Stores under the same key as saveCustomerInstanceId, so getCampaignId returns whichever was
     * written last.
     */
    @JvmStatic
    fun saveCampaignId(id: String) = saveCustomerInstanceId(id)

    @JvmStatic
    fun getCampaignId(): String? = getString(CAMPAIGN_ID)

    @JvmStatic
    fun setNotificationViewPending(pending: Boolean) = putBoolean(VIEW_PENDING, pending)

    /**
     * Writes the same pending flag, passing the argument unchanged.
     */
    @JvmStatic
    fun setNotificationViewed(pending: Boolean) = setNotificationViewPending(pending)

    /** Null when the flag was never set. */
    @JvmStatic
    fun isNotificationViewPending(): Boolean? = if (contains(VIEW_PENDING)) getBoolean(VIEW_PENDING) else null

    @JvmStatic
    fun isNotificationCaptured(): Boolean? = isNotificationViewPending()

    // So the list takes its first instance: absent reads as "", callers then store ",id", and the setter drops that comma.
    @JvmStatic
    fun getNotificationInstances(): String = getString(INSTANCES) ?: ""

    /**
     * Only one leading comma is removed, so ",,a" is stored as ",a"; a value without a leading
     * comma is stored as given.
     */
    @JvmStatic
    fun setNotificationInstances(value: String) = putString(INSTANCES, value.removePrefix(","))

    @JvmStatic
    fun saveNotificationInstances(value: String) = setNotificationInstances(value)
}
