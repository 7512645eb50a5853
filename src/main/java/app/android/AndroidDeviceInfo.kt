/*
 * Bundles a constants provider, a context wrapper and a UDID provider for device information.
 */
package app.android

import app.constants.AndroidConstantsProvider
import app.context.ContextHolder
import app.udid.UdidProvider

class AndroidDeviceInfo(
    val androidConstants: AndroidConstantsProvider,
    val platformContext: ContextHolder,
    val elteNixUdid: UdidProvider
)
