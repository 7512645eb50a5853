/*
 * Builds and starts an activity intent for a tapped push. It uses a view intent for a non-empty
 * URL and the app's launch intent otherwise.
 */
package com.eltenix.push.internal.logic

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.eltenix.push.external.DTDActionButton
import com.eltenix.push.external.DTDPushMessage

/** Runs a tapped push's action: the button's (or, for the body, the message's) URL, or else opens the app. */
internal class ActionExecutor(private val context: Context) {
    fun executeAction(message: DTDPushMessage, button: DTDActionButton?) {
        // A tapped button uses only its own action, even when that is null, so a button without
        // one opens the app rather than the message's URL.
        val action = if (button != null) button.action else message.getActionString()
        val intent = if (action.isNullOrEmpty()) {
            // Returns without starting anything when the package has no launch activity.
            context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(action))
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.w(PushClient.ElteNixTag, "No activity can open the push action $action", e)
        }
    }
}
