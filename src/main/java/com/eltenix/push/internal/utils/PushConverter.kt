package com.eltenix.push.internal.utils

import org.json.JSONObject

/** A pending or used push event is one JSON string with the [Keys] as names. */
internal object PushConverter {
    enum class Keys { PushType, Timestamp, PushId, ButtonId, IsApiSource, IsPerformed, IsHidden }

    enum class PushType { PushOpened, PushReceived }

    fun toEntry(timestamp: Long, type: PushType, messageId: Int, isApiSource: Boolean, isPerformed: Boolean, isHidden: Boolean, buttonId: String?): String {
        return JSONObject()
            .put(Keys.PushType.name, type.name)
            .put(Keys.Timestamp.name, timestamp)
            .put(Keys.PushId.name, messageId)
            .put(Keys.ButtonId.name, buttonId ?: JSONObject.NULL)
            .put(Keys.IsApiSource.name, isApiSource)
            .put(Keys.IsPerformed.name, isPerformed)
            .put(Keys.IsHidden.name, isHidden)
            .toString()
    }

    /** Values come back boxed as the caller casts them: Long timestamp, Int id, Boolean flags, String? else. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getByKey(key: Keys, entry: String): T {
        val json = JSONObject(entry)
        val name = key.name
        val value: Any? = when (key) {
            Keys.Timestamp -> json.getLong(name)
            Keys.PushId -> json.getInt(name)
            Keys.IsApiSource, Keys.IsPerformed, Keys.IsHidden -> json.getBoolean(name)
            Keys.PushType, Keys.ButtonId -> if (json.isNull(name)) null else json.getString(name)
        }
        return value as T
    }
}
