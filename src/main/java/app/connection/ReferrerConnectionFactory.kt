package app.connection

import android.content.Context
import app.referrer.ReferrerClient

/**
 * The connection to the install-referrer service, made for a client's context. The
 * install-referrer library is not part of this build, so it holds only what a connection is
 * made from.
 */
class ReferrerConnection(val context: Context)

/**
 * Builds the connection of a client from its context; the client calls it lazily, so the
 * connection is made on first use.
 */
class ReferrerConnectionFactory(private val client: ReferrerClient, val kind: Int) : () -> ReferrerConnection {
    override fun invoke(): ReferrerConnection = ReferrerConnection(client.context)
}
