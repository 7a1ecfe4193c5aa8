/*
 * Drives the login, terms, signature, menu and panic flows through real screens against the test
 * backend. Each test checks both what the screens show and what the backend stored. Screens the
 * app starts are caught with next, and backend state is read with api.
 */
package com.quabelio.miparte

import android.content.Intent
import android.view.View
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.general.SharedPrefMngr
import com.quabelio.miparte.ui.activities.SplashActivity
import com.quabelio.miparte.ui.activities.legal.LegalAct
import com.quabelio.miparte.ui.activities.login.LoginAct
import com.quabelio.miparte.ui.activities.main.MainAct
import com.quabelio.miparte.ui.activities.menu.NavMenuAct
import com.quabelio.miparte.ui.activities.panic.PanicAct
import com.quabelio.miparte.ui.activities.signature.SignatureAct
import com.quabelio.miparte.ui.activities.signaturePad.SignaturePadAct
import com.quabelio.miparte.ui.activities.userpannel.UserPannelAct
import com.parse.ParseFile
import com.parse.ParseUser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {

    /**
     * "{}" is the JSON of a default model, which screens read from the "model" extra.
     */
    private fun loginScreen(): LoginAct =
            Robolectric.buildActivity(LoginAct::class.java, Intent().putExtra("model", "{}")).setup().get()

    private fun typeAndLogin(login: LoginAct, user: String, password: String) {
        login.etUsername!!.setText(user)
        login.etPassword!!.setText(password)
        login.btnLogin!!.performClick()
    }

    @Test
    fun launchLoggedInKeepsSessionAndChecksLegal() {
        // Logging in before the splash screen starts means it finds a session and goes on to main.
        val user = ParseUser.logIn("operario", "miparte123")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Lets a second of main-looper time pass before collecting the screens the splash starts.
        idleFor(1000)
        // The sample user never accepted the terms: the legal check opens them over main. Both may
        // start within one wait, and Robolectric hands out the newest start first.
        val started = mutableSetOf<String>()
        waitFor("main and terms") {
            // nextStartedActivity removes each start it returns, so polling collects every start
            // once; the set ignores their order.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { started += it.component!!.className }
            started.size == 2
        }
        assertEquals(setOf(MainAct::class.java.name, LegalAct::class.java.name), started)
        // After startup, SharedPrefMngr holds the same session token and object id as the
        // logged-in user.
        assertEquals(user.sessionToken, SharedPrefMngr.SESSIONTOKEN)
        assertEquals(user.objectId, SharedPrefMngr.UUID)
    }

    @Test
    fun loginRejectsEmptyFieldsWrongPasswordAndBannedUser() {
        val login = loginScreen()
        assertEquals(View.GONE, login.mpbLoading!!.visibility)
        // A username of one space counts as empty, as the required-field error shows; no request
        // starts, so the bar stays hidden.
        typeAndLogin(login, " ", "")
        assertEquals(login.getString(R.string.field_required), login.tiUsername!!.error)
        assertEquals(login.getString(R.string.field_required), login.tiPassword!!.error)
        assertEquals(View.GONE, login.mpbLoading!!.visibility)

        typeAndLogin(login, "operario", "wrong")
        // The bar shows as soon as a request starts, and hides once the error arrives.
        assertEquals(View.VISIBLE, login.mpbLoading!!.visibility)
        waitFor("login error") { login.tiUsername!!.error == login.getString(R.string.login_error) }
        assertEquals(View.GONE, login.mpbLoading!!.visibility)

        // A banned account gets its own error even with the right password.
        typeAndLogin(login, "vetado", "miparte123")
        waitFor("banned error") { login.tiUsername!!.error == login.getString(R.string.banned_error) }
        assertEquals(View.GONE, login.mpbLoading!!.visibility)
        // None of the failed attempts opened another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun newUserAcceptsTermsThenSkipsSignature() {
        // A user who never accepted the terms is sent to them on login.
        typeAndLogin(loginScreen(), "operario", "miparte123")
        val legal = next(LegalAct::class.java)
        assertEquals(View.VISIBLE, legal.lyButtons!!.visibility)
        // Accept is pressed only once the latest terms are loaded into AppCtrl.lastLegal.
        waitFor("latest terms loaded") { AppCtrl.instance.lastLegal != null }
        legal.btnAccept!!.performClick()

        val signature = next(SignatureAct::class.java)
        // Accepting stored the terms' version, 1 in the sample data, on the user; a user without a
        // signature then reaches the signature screen.
        assertEquals(1, api("GET", "/users/" + userId("operario")).getInt("legalVersion"))
        assertEquals("Ana Garcia", signature.tvName!!.text.toString())
        // Not now goes on to main without uploading anything.
        signature.btnNotNow!!.performClick()
        next(MainAct::class.java)
    }

    @Test
    fun rejectingTermsErasesAllAndRestartsAtLogin() {
        typeAndLogin(loginScreen(), "operario", "miparte123")
        val legal = next(LegalAct::class.java)
        // Rejecting logs out and clears the shared lists before the splash screen comes back.
        legal.btnReject!!.performClick()
        next(SplashActivity::class.java)
        assertNull(ParseUser.getCurrentUser())
        assertTrue(AppCtrl.instance.mListClients.isEmpty())
        // A second of looper time later, the splash screen finds no session and opens login.
        idleFor(1000)
        next(LoginAct::class.java)
    }

    @Test
    fun ownSignatureIsDrawnKeptAndUploaded() {
        ParseUser.logIn("operario", "miparte123")
        // Built directly, so the screen starts with no drawing and continue disabled.
        val screen = Robolectric.buildActivity(SignatureAct::class.java, Intent().putExtra("model", "{}")).setup()
        val signature = screen.get()
        assertEquals(View.VISIBLE, signature.lyNoSignature!!.visibility)
        assertFalse(signature.btnContinue!!.isEnabled)
        signature.lyNoSignature!!.performClick()
        FormDriver.drawSignature(next(SignaturePadAct::class.java))
        // Pausing and resuming runs the same showSignature that returning from the pad does.
        screen.pause().resume()
        assertEquals(View.VISIBLE, signature.lySignature!!.visibility)

        signature.btnContinue!!.performClick()
        next(MainAct::class.java)
        val stored = api("GET", "/users/" + userId("operario")).getJSONObject("signature")
        // The backend stores the upload as a File-typed field on the user.
        assertEquals("File", stored.getString("__type"))
        // A successful upload clears the shared drawing.
        assertNull(AppCtrl.instance.tempBitmap)
    }

    @Test
    fun profileShowsUserAndUploadsNewSignature() {
        ParseUser.logIn("operario", "miparte123")
        val screen = Robolectric.buildActivity(UserPannelAct::class.java, Intent().putExtra("model", "{}")).setup()
        val profile = screen.get()
        assertEquals("operario", profile.tvUsername!!.text.toString())
        assertEquals("Ana Garcia", profile.tvName!!.text.toString())
        assertEquals(View.VISIBLE, profile.lyNoSignature!!.visibility)

        // The edit menu item opens the pad.
        shadowOf(profile).clickMenuItem(R.id.action_edit)
        FormDriver.drawSignature(next(SignaturePadAct::class.java))
        // A save that fails says so and keeps the drawing for the next resume.
        refused("update", "_User") {
            screen.pause().resume()
            waitFor("error shown") { ShadowToast.getTextOfLatestToast() == "Permission denied" }
        }
        // After the refused save, the user has no signature locally, the card still shows, and the
        // drawing is kept.
        assertNull(ParseUser.getCurrentUser()["signature"])
        assertEquals(View.VISIBLE, profile.lyNoSignature!!.visibility)
        assertNotNull(AppCtrl.instance.tempBitmap)
        // With updates allowed again, the next resume uploads the kept drawing.
        screen.pause().resume()
        // Not dirty means the save reached the backend, not only the local object.
        waitFor("signature uploaded") { ParseUser.getCurrentUser()["signature"] is ParseFile && !ParseUser.getCurrentUser().isDirty }
        waitFor("signature shown") { profile.lyNoSignature!!.visibility == View.GONE }
        assertTrue(api("GET", "/users/" + userId("operario")).has("signature"))
    }

    @Test
    fun menuOpensEachScreenAndLogsOut() {
        ParseUser.logIn("operario", "miparte123")
        val menu = Robolectric.buildActivity(NavMenuAct::class.java, Intent().putExtra("model", "{}")).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Each button must start exactly the screen paired with it, checked in map order.
        val opens = mapOf(menu.btnHistorial to "history.HistoryAct", menu.btnPush to "push.PushHistoryAct",
                menu.btnProfile to "userpannel.UserPannelAct", menu.btnTerms to "legal.LegalAct")
        for ((button, screen) in opens) {
            button!!.performClick()
            assertEquals("com.quabelio.miparte.ui.activities.$screen", app.nextStartedActivity.component!!.className)
        }
        menu.btnLicences!!.performClick()
        // The licences button opens the open-source licences screen.
        assertEquals("com.google.android.gms.oss.licenses.OssLicensesMenuActivity", app.nextStartedActivity.component!!.className)
        menu.btnTerms!!.performClick()
        val terms = Robolectric.buildActivity(LegalAct::class.java, app.nextStartedActivity).setup().get()
        // Opened from the menu, the terms show without the accept and reject buttons.
        assertEquals(View.GONE, terms.lyButtons!!.visibility)

        // A list entry is added so the logout's clearing has something to clear.
        AppCtrl.instance.mListClients.add(com.parse.ParseObject("Client"))
        menu.btnLogout!!.performClick()
        next(SplashActivity::class.java)
        assertNull(ParseUser.getCurrentUser())
        assertTrue(AppCtrl.instance.mListClients.isEmpty())
        // Closing still finishes the menu after logout has started the splash screen.
        menu.ibClose!!.performClick()
        assertTrue(menu.isFinishing)
    }

    @Test
    fun panicRowLocksTheAppOnItsUrl() {
        // An android panic row makes refrescaPanic open the panic screen over whatever screen is
        // current.
        api("POST", "/classes/BV_Panic", JSONObject().put("os", "android").put("url", "https://status.example/panic"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleFor(1000)
        // Without a session the splash screen still opens login first; the panic screen follows
        // once the query answers.
        assertEquals(LoginAct::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        val panic = next(PanicAct::class.java)
        assertEquals("https://status.example/panic", shadowOf(panic.webView!!).lastLoadedUrl)
        // Back does not leave the panic screen; it sends the user to the home screen instead.
        panic.onBackPressed()
        assertFalse(panic.isFinishing)
        assertEquals(Intent.CATEGORY_HOME, shadowOf(panic).nextStartedActivity.categories.single())
        assertTrue(splash.isFinishing)
    }
}
