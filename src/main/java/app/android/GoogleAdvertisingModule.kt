/*
 * Holds the context wrapper created for the advertising module.
 */
package app.android

import app.context.ContextHolder

class GoogleAdvertisingModule(val googleAdvertising: ContextHolder)
