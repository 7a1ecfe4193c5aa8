/*
 * Robolectric tests of the app's start-up path. With no session, both splash screens end at
 * LoginAct. Logging in as the operario user ends at MainAct, with that user's clients, works,
 * reports, vehicles, machines and accessories in AppCtrl's lists. The tests rely on AppTest
 * helpers: idleFor lets the splash delay pass, next checks which activity was started, api and
 * userId change the user's record, and waitFor holds until a condition is true.
 */
package com.quabelio.miparte

import android.content.Intent
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.general.SharedPrefMngr
import com.quabelio.miparte.ui.activities.SplashActivity
import com.quabelio.miparte.ui.activities.SplashActivityOld
import com.quabelio.miparte.ui.activities.login.LoginAct
import com.quabelio.miparte.ui.activities.main.MainAct
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTest() {

    @Test
    fun launchWithNobodyLoggedInShowsLogin() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleFor(1000)
        next(LoginAct::class.java)
        // A new install makes its own device id, kept from then on.
        val device = SharedPrefMngr.UUID
        // 36 characters of lowercase hex or hyphens is the text form of a UUID, and the second
        // read must give the same value.
        assertTrue(device.matches(Regex("[0-9a-f-]{36}")))
        assertEquals(device, SharedPrefMngr.UUID)

        // The old splash, opened for a report with nobody logged in, takes them to login too.
        Robolectric.buildActivity(SplashActivityOld::class.java, Intent().putExtra("OPEN_REPORT", true).putExtra("reportId", "x")).setup()
        idleFor(1000)
        next(LoginAct::class.java)

        // Leaving and coming back during the delay still ends at login.
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().resume()
        idleFor(1500)
        next(LoginAct::class.java)
    }

    @Test
    fun loginWithSampleUserReachesMainWithProjectData() {
        // The user first gets legalVersion 1 and a signature in Parse's File encoding, and login
        // must then lead straight to MainAct.
        api("PUT", "/users/" + userId("operario"), JSONObject()
                .put("legalVersion", 1)
                .put("signature", JSONObject().put("__type", "File").put("name", "signature.png")))
        val login = Robolectric.buildActivity(LoginAct::class.java, Intent().putExtra("model", "{}")).setup().get()
        login.etUsername!!.setText("operario")
        login.etPassword!!.setText("miparte123")
        login.btnLogin!!.performClick()

        next(MainAct::class.java)
        val app = AppCtrl.instance
        // The lists fill after MainAct opens, so the test waits for the three reports before
        // reading the other lists.
        waitFor("reports listed") { app.mListReports.size == 3 }
        assertEquals(listOf("Aguas del Sur", "Construcciones Roca"), app.mListClients.map { it.getString("name") })
        // Works are sorted first, so their order doesn't matter, while clients must arrive in
        // exactly this order.
        assertEquals(listOf("Depuradora", "Nave 3"), app.mListWorks.map { it.getString("name") }.sorted())
        assertTrue(app.mListVehicles.size == 2 && app.mListMachines.size == 2 && app.mListAccesories.size == 2)
    }
}
