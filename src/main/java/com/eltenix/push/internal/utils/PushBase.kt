/*
 * Keeps the push SDK's state in one private SharedPreferences file: the notifications switch, the
 * token, one event entry per message id, a queue of events awaiting sending, and the last opened
 * and last received payloads. Event entries come from PushConverter.toEntry, so the per-id entries
 * and the queue's items share one JSON string form. Every write goes through apply(), so it is
 * visible in memory at once and reaches disk later. The queue is read-modify-write:
 * saveTokensToSending loads the whole array, appends and stores it back, and clearTokensToSending
 * drops it.
 */
package com.eltenix.push.internal.utils

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** Push state kept in SharedPreferences. */
internal object PushBase {
    /**
     * Keys in the preferences file; USED is a prefix joined with a message id rather than a full
     * key.
     */
    private const val PREFS = "com.eltenix.push"
    private const val STATE = "notificationsState"
    private const val TOKEN = "firebaseToken"
    private const val PENDING = "tokensToSending"
    private const val USED = "used_"
    private const val LAST_OPEN = "lastPushOpen"
    private const val LAST_RECEIVED = "lastPushReceived"

    /** A saved push payload; an empty [message] means none. */
    class LastPush(val message: Map<String, String?>, val actionId: String? = null)

    private fun prefs(c: Context): SharedPreferences = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Defaults to true, so notifications count as on until saveNotificationsState(false) is
     * stored.
     */
    fun loadNotificationsState(c: Context): Boolean = prefs(c).getBoolean(STATE, true)

    fun saveNotificationsState(c: Context, state: Boolean) {
        prefs(c).edit().putBoolean(STATE, state).apply()
    }

    /**
     * Never returns null; a missing token yields the empty string.
     */
    fun loadFirebaseToken(c: Context): String = prefs(c).getString(TOKEN, "") ?: ""

    /** The entry recorded when push [messageId] was opened, or null if it never was. */
    fun loadUsedToken(c: Context, messageId: String): String? = prefs(c).getString(USED + messageId, null)

    /**
     * Overwrites any earlier entry for the same id, since the key is USED plus the id: id 42 is
     * stored under "used_42", which loadUsedToken(c, "42") reads back.
     */
    fun saveUsedToken(c: Context, timestamp: Long, type: PushConverter.PushType, messageId: Int, isApiSource: Boolean, isPerformed: Boolean, isHidden: Boolean, buttonId: String?) {
        val entry = PushConverter.toEntry(timestamp, type, messageId, isApiSource, isPerformed, isHidden, buttonId)
        prefs(c).edit().putString(USED + messageId.toString(), entry).apply()
    }

    /**
     * There is no de-duplication, so saving the same event twice queues it twice.
     */
    fun saveTokensToSending(c: Context, timestamp: Long, type: PushConverter.PushType, messageId: Int, isApiSource: Boolean, isPerformed: Boolean, isHidden: Boolean, buttonId: String?) {
        val pending = loadTokensToSending(c)
        pending.put(PushConverter.toEntry(timestamp, type, messageId, isApiSource, isPerformed, isHidden, buttonId))
        prefs(c).edit().putString(PENDING, pending.toString()).apply()
    }

    /** The pending push events, each a JSON string of [PushConverter]. */
    fun loadTokensToSending(c: Context): JSONArray = JSONArray(prefs(c).getString(PENDING, "[]"))

    /**
     * Removing the key lets the next loadTokensToSending fall back to the "[]" default.
     */
    fun clearTokensToSending(c: Context) {
        prefs(c).edit().remove(PENDING).apply()
    }

    /**
     * A null buttonId is stored as JSON null, so loadLast reads it back as null rather than the
     * text "null".
     */
    fun saveLastPushOpen(data: Map<String, String?>, buttonId: String?, c: Context) {
        val json = JSONObject().put("message", toJson(data)).put("actionId", buttonId ?: JSONObject.NULL)
        prefs(c).edit().putString(LAST_OPEN, json.toString()).apply()
    }

    /**
     * No actionId is written; loadLast still reads null, because JSONObject.isNull is true for a
     * missing name.
     */
    fun saveLastPushReceived(data: Map<String, String?>, c: Context) {
        prefs(c).edit().putString(LAST_RECEIVED, JSONObject().put("message", toJson(data)).toString()).apply()
    }

    fun loadLastPushOpen(c: Context): LastPush = loadLast(c, LAST_OPEN)

    fun loadLastPushReceived(c: Context): LastPush = loadLast(c, LAST_RECEIVED)

    /**
     * With nothing saved under key this returns a LastPush with an empty message, the "none" case;
     * JSON nulls become Kotlin nulls, not the string "null".
     */
    private fun loadLast(c: Context, key: String): LastPush {
        val json = JSONObject(prefs(c).getString(key, null) ?: return LastPush(emptyMap()))
        val message = json.getJSONObject("message")
        val map = HashMap<String, String?>()
        for (name in message.keys()) {
            map[name] = if (message.isNull(name)) null else message.getString(name)
        }
        return LastPush(map, if (json.isNull("actionId")) null else json.getString("actionId"))
    }

    /**
     * Null values become JSONObject.NULL, because put with a null value removes the name, and the
     * key would be lost on the round trip.
     */
    private fun toJson(data: Map<String, String?>): JSONObject {
        val json = JSONObject()
        data.forEach { (k, v) -> json.put(k, v ?: JSONObject.NULL) }
        return json
    }
}
