/*
 * Exposes the device's screen data, its fixed constants, and whether the user is counted.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution

interface IProjectService {
    val deviceResolution: DeviceResolution
    val deviceConstants: DeviceConstants
    val isUserCounting: Boolean
}
