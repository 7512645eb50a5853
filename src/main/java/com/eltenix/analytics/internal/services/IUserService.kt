/*
 * Declares read access to the user's current level as an integer.
 */
package com.eltenix.analytics.internal.services

interface IUserService {
    val userLevel: Int
}
