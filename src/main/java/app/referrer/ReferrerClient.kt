package app.referrer

import android.content.Context
import app.connection.ReferrerConnection

/**
 * The install-referrer client: its context and its connection, which the module factory sets
 * after construction and which is created on first use.
 */
class ReferrerClient {
    lateinit var context: Context
    lateinit var connection: Lazy<ReferrerConnection>
}
