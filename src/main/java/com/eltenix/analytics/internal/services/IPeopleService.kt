/*
 * Declares a source of user-profile parameters, keyed by name.
 */
package com.eltenix.analytics.internal.services

interface IPeopleService {
    fun getParameters(flag: Boolean): Map<String, Any>
}
