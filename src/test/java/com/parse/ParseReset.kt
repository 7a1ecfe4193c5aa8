/*
 * Lets each test start Parse afresh by clearing its eventually queue through reflection and then
 * destroying it.
 */
package com.parse

/**
 * Parse keeps its setup in statics; each test's Application initialises it anew after this. The
 * eventually queue is dropped first: its onDestroy fails when it never watched connectivity.
 */
object ParseReset {
    fun destroy() {
        Parse::class.java.getDeclaredField("eventuallyQueue").apply { isAccessible = true }.set(null, null)
        Parse.destroy()
    }
}
