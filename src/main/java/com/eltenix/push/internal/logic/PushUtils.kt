/*
 * Wraps the Google Play services and Firebase Messaging lookups that the push client needs: an
 * availability check that sends any failure to the listener, and a request for the FCM
 * registration token.
 */
package com.eltenix.push.internal.logic

import I1.i_2

import android.content.Context

import com.eltenix.analytics.external.DTDLogLevel
import com.eltenix.analytics.internal.bridge.EventsRouter
import com.eltenix.push.external.DTDPushListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging

internal object PushUtils {
    /**
     * Any result other than SUCCESS is treated as unsupported and its code is passed to the
     * listener. Exceptions and Errors both return false, so a broken Play services setup does not
     * throw; only Errors are also logged.
     */
    internal fun checkPlayServices(context: Context, pushListener: DTDPushListener?): Boolean {
        try {
            val googleAPI = GoogleApiAvailability.getInstance()
            val result = googleAPI.isGooglePlayServicesAvailable(context)
            return if (result != ConnectionResult.SUCCESS) {
                pushListener?.onPushServiceRegistrationFailed("This device is not supported. Code: $result")
                false
            } else true
        } catch (e: Exception) {
            pushListener?.onPushServiceRegistrationFailed(e.toString())
            return false
        } catch (e: Error) {
            EventsRouter.sendLog(DTDLogLevel.Error, "checkPlayServices", e)
            pushListener?.onPushServiceRegistrationFailed(e.toString())
            return false
        }
    }

    internal fun getToken(context: Context): Task<String> {
        i_2.h(context)

        // The FirebaseMessaging instance is looked up under the class lock, and the token comes
        // back as a Task that completes later.
        val firebaseMessaging = synchronized(FirebaseMessaging::class.java) {
            FirebaseMessaging.getInstance(i_2.d())
        }
        return firebaseMessaging.token
    }
}
