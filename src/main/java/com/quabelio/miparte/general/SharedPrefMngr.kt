/*
 * Keeps the session token, device identifier, user, clients, project and last panic value in the
 * default shared preferences, using the AppCtrl singleton as the Context. Each getter reads its
 * key and uses a fallback when the key is missing or the stored text is empty. It then writes the
 * value back through the matching setter, so later reads return the same value. Setters save with
 * apply, so the write finishes asynchronously, while eraseAll uses commit. AppCtrl must be set up
 * before any property is read or written.
 */
package com.quabelio.miparte.general

import android.content.Context
import android.preference.PreferenceManager

import java.util.UUID

/**
 * Helper para obtener los atributos guardados en las preferencias del usuario sincronizados
 */
object SharedPrefMngr {
    private const val SHAREDPREFERENCES_SESSION_TOKEN = "SHAREDPREFERENCES_SESSION_TOKEN"
    private const val SHAREDPREFERENCES_UUID = "SHAREDPREFERENCES_UUID"
    private const val SHAREDPREFERENCES_USER = "SHAREDPREFERENCES_USER"
    private const val SHAREDPREFERENCES_CLIENTS = "SHAREDPREFERENCES_CLIENTS"
    private const val SHAREDPREFERENCES_PROJECT = "SHAREDPREFERENCES_PROJECT"
    private const val SHAREDPREFERENCES_LAST_PANIC = "SHAREDPREFERENCES_LAST_PANIC"
    /**
     * Removes every key in the default preferences, including keys not defined here, and commits
     * synchronously so the wipe is done when this returns.
     */
    fun eraseAll(context: Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit()
    }

    var SESSIONTOKEN: String
        get() {
            val sp = PreferenceManager.getDefaultSharedPreferences(AppCtrl.getInstance())
            // A missing key gives the string "default", which is then saved; the random fallback
            // below runs only when an empty string was stored.
            var result: String = sp.getString(SHAREDPREFERENCES_SESSION_TOKEN, "default")
            if (result.length == 0) {
                result = java.util.UUID.randomUUID().toString()
            }
            // Assigning the property inside its own getter calls the setter, not the getter, so
            // there is no recursion; it stores the value just read or generated.
            SESSIONTOKEN = result
            return result
        }
        set(SESSIONTOKEN) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(AppCtrl.getInstance())
            val editor = prefs.edit()
            editor.putString(SHAREDPREFERENCES_SESSION_TOKEN, SESSIONTOKEN)
            editor.apply()
        }

    var UUID: String
        get() {
            val sp = PreferenceManager.getDefaultSharedPreferences(AppCtrl.getInstance())
            // A missing or empty value becomes a fresh random UUID, and the assignment below saves
            // it so the identifier stays the same on later reads.
            var UUID: String = sp.getString(SHAREDPREFERENCES_UUID, "")
            if (UUID.length == 0) {
                // The class name is fully qualified because the property named UUID hides the
                // imported java.util.UUID inside this object.
                UUID = java.util.UUID.randomUUID().toString()
            }
            // The local variable hides the property, so this. is needed to reach the setter;
            // without it only the local would change and nothing would be saved.
            this.UUID = UUID
            return UUID
        }
        set(UUID) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(AppCtrl.getInstance())
            val editor = prefs.edit()
            editor.putString(SHAREDPREFERENCES_UUID, UUID)
            editor.apply()
        }

    var USER: String
        get() {
            val sp = PreferenceManager.getDefaultSharedPreferences(AppCtrl.getInstance())
            var data: String = sp.getString(SHAREDPREFERENCES_USER, "")
            if (data.length == 0) {
                // As with CLIENTS and PROJECT, an empty stored user is replaced by a random UUID
                // string, which is saved before it is returned.
                data = java.util.UUID.randomUUID().toString()
            }
            USER = data
            return data
        }
        set(user) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(AppCtrl.getInstance())
            val editor = prefs.edit()
            editor.putString(SHAREDPREFERENCES_USER, user)
            editor.apply()
        }
    var CLIENTS: String
        get() {
            val sp = PreferenceManager.getDefaultSharedPreferences(AppCtrl.getInstance())
            var data: String = sp.getString(SHAREDPREFERENCES_CLIENTS, "")
            if (data.length == 0) {
                data = java.util.UUID.randomUUID().toString()
            }
            CLIENTS = data
            return data
        }
        set(clients) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(AppCtrl.getInstance())
            val editor = prefs.edit()
            editor.putString(SHAREDPREFERENCES_CLIENTS, clients)
            editor.apply()
        }
    var PROJECT: String
        get() {
            val sp = PreferenceManager.getDefaultSharedPreferences(AppCtrl.getInstance())
            var data: String = sp.getString(SHAREDPREFERENCES_PROJECT, "")
            if (data.length == 0) {
                data = java.util.UUID.randomUUID().toString()
            }
            PROJECT = data
            return data
        }
        set(project) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(AppCtrl.getInstance())
            val editor = prefs.edit()
            editor.putString(SHAREDPREFERENCES_PROJECT, project)
            editor.apply()
        }
    var LAST_PANIC: Int
        get() {
            val sp = PreferenceManager.getDefaultSharedPreferences(AppCtrl.getInstance())
            // -99 is returned when no panic value has been saved yet; it is written back, so the
            // key exists after the first read.
            val data: Int = sp.getInt(SHAREDPREFERENCES_LAST_PANIC, -99)
            LAST_PANIC = data
            return data
        }
        set(last_panic) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(AppCtrl.getInstance())
            val editor = prefs.edit()
            editor.putInt(SHAREDPREFERENCES_LAST_PANIC, last_panic)
            editor.apply()
        }
}
