package com.eltenix.push.external

/**
 * A button of a push notification: [id] is what a tap reports, [action] the URL it opens (none opens
 * the app).
 */
class DTDActionButton(val id: String, val text: String, val action: String?)
