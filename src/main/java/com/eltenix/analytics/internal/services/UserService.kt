package com.eltenix.analytics.internal.services

import android.content.Context
import com.eltenix.analytics.internal.core.ServicesFactory

/**
 * The user's current level, as the last levelUp reported it (1 before any), kept per install.
 */
class UserService(factory: ServicesFactory) : IUserService {
    private val prefs = factory.context.getSharedPreferences(ServicesFactory.PREFS, Context.MODE_PRIVATE)

    override var userLevel: Int
        get() = prefs.getInt(KEY_LEVEL, 1)
        set(value) {
            prefs.edit().putInt(KEY_LEVEL, value).apply()
        }

    private companion object {
        const val KEY_LEVEL = "userLevel"
    }
}
