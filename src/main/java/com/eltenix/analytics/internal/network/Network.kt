/*
 * Performs blocking HTTP GET and POST requests, sending an optional UTF-8 JSON body and returning
 * the response body as a UTF-8 string. Both public calls share one private request path. It sets
 * 10-second connect and read timeouts, turns any non-2xx status into an IOException, and
 * disconnects whether the call succeeds or throws.
 */
package com.eltenix.analytics.internal.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking HTTP calls to the backend; callers are off the main thread.
 */
object Network {
    private const val TIMEOUT_MS = 10000

    fun get(url: String): String = request(url, "GET", null)

    fun post(url: String, body: String): String = request(url, "POST", body)

    private fun request(url: String, method: String, body: String?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            // Reading responseCode is what sends the request, so the body must be written before
            // this line.
            val code = connection.responseCode
            if (code !in 200..299) {
                throw IOException("$method $url answered $code")
            }
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }
}
