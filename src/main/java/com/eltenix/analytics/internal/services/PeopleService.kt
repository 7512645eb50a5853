package com.eltenix.analytics.internal.services

/**
 * The user-profile (people) parameters; the app sets none, so the map is empty.
 */
class PeopleService : IPeopleService {
    override fun getParameters(flag: Boolean): Map<String, Any> = emptyMap()
}
