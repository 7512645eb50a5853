/*
 * Declares the one call that sends any buffered analytics events.
 */
package com.eltenix.analytics.internal.services

interface IReportService {
    fun sendBufferedEvents()
}
