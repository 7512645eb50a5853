/*
 * Builds Firebase options for the push sender from four configured values, returning null rather
 * than building from blank ones.
 */
package com.eltenix.push.internal.logic

import com.google.firebase.FirebaseOptions

internal object FirebaseOptionsLoader {
    /** Null when any of the four values is blank. */
    fun loadOptions(senderId: String, projectId: String, mobilesdkIdApp: String, currentKey: String): FirebaseOptions? {
        if (senderId.isBlank() || projectId.isBlank() || mobilesdkIdApp.isBlank() || currentKey.isBlank()) {
            return null
        }
        // Maps the sender id, project id, app id and API key onto the matching builder fields.
        return FirebaseOptions.Builder()
            .setGcmSenderId(senderId)
            .setProjectId(projectId)
            .setApplicationId(mobilesdkIdApp)
            .setApiKey(currentKey)
            .build()
    }
}
