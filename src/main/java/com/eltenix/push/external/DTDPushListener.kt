/*
 * Callbacks an app implements to hear about push opens, received payloads and push registration
 * results.
 */
package com.eltenix.push.external

interface DTDPushListener {
    fun onPushNotificationOpened(message: DTDPushMessage, button: DTDActionButton?)
    fun onPushNotificationReceived(data: Map<String, String?>)
    fun onPushServiceRegistrationSuccessful(token: String)
    fun onPushServiceRegistrationFailed(error: String)
}
