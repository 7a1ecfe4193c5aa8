/*
 * Logs when the whole app moves to the foreground or background, and on each stop sets the flag on
 * the shared AppCtrl instance so other code can tell the app went to the background.
 */
package com.quabelio.miparte.general

import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class AppLifecycleListener : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        Log.d("AppLifecycleListener", "onMoveToForeground()")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        Log.d("AppLifecycleListener", "onMoveToBackground()")
        AppCtrl.getInstance().wasInBackground = true
    }
}
