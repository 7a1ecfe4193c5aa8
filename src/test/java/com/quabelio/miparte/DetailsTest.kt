/*
 * Robolectric tests for the report details screen and the screens around it: history, push history
 * and the handling of incoming pushes. Most tests log in as the operator and open the main screen
 * first, which fills the shared `AppCtrl.instance.mListReports`. Details are then built from an
 * index into that list. Server state is prepared and checked through `api` calls. Loads finish off
 * the UI thread, so each expectation is polled with `waitFor`. Inside a `refused` block the named
 * operation on a class fails, and the test expects a "Permission denied" toast.
 */
package com.quabelio.miparte

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.quabelio.miparte.FormDriver.hasText
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.receiver.ParsePush
import com.quabelio.miparte.ui.activities.SplashActivity
import com.quabelio.miparte.ui.activities.SplashActivityOld
import com.quabelio.miparte.ui.activities.history.HistoryAct
import com.quabelio.miparte.ui.activities.main.MainAct
import com.quabelio.miparte.ui.activities.push.PushHistoryAct
import com.quabelio.miparte.ui.activities.report.details.ReportDetailsAct
import com.quabelio.miparte.ui.activities.signature.SignatureAct
import com.quabelio.miparte.ui.activities.signaturePad.SignaturePadAct
import com.quabelio.miparte.ui.activities.signature_sv.SignatureSvAct
import com.parse.ParseUser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class DetailsTest : AppTest() {

    /**
     * Read through a getter on every access, so it always reaches the current `AppCtrl.instance`
     * rather than one captured when the test object was built.
     */
    private val app get() = AppCtrl.instance

    private fun openMain(signature: Boolean = false): ActivityController<MainAct> {
        // The user record gets a signature File before login, so the logged-in user already
        // carries it. The send test relies on this; the test without a signature gets a dialog
        // instead.
        if (signature) api("PUT", "/users/" + userId("operario"), JSONObject()
                .put("signature", JSONObject().put("__type", "File").put("name", "signature.png")))
        ParseUser.logIn("operario", "miparte123")
        val main = Robolectric.buildActivity(MainAct::class.java, Intent().putExtra("model", "{}")).setup()
        // A non-null adapter is the sign that the reports have been fetched and `mListReports` is
        // ready to be indexed.
        waitFor("reports listed") { main.get().adapter != null }
        return main
    }

    private fun details(type: String): ReportDetailsAct {
        // The details screen gets the report's position in the shared list, not its id, so
        // `openMain` must have run first.
        val index = app.mListReports.indexOfFirst { it.getString("type") == type }
        val details = Robolectric.buildActivity(ReportDetailsAct::class.java,
                Intent().putExtra("model", "{\"index\":$index}")).setup().get()
        // Title and subtitle are filled after the client and work are fetched, so an empty title
        // means the screen is not ready yet.
        waitFor("details shown") { details.tvTitle!!.text.isNotEmpty() && details.tvSubTitle!!.text.isNotEmpty() }
        return details
    }

    /**
     * Throws on a null view through `!!`, so a missing binding fails the test at once.
     */
    private fun text(view: TextView?) = view!!.text.toString()

    /**
     * Builds the broadcast a Parse push arrives as, with the whole payload as a JSON string under
     * the `com.parse.Data` extra.
     */
    private fun pushIntent(data: JSONObject) =
            Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", data.toString())

    @Test
    fun detailsShowEveryFieldOfTheReport() {
        openMain()
        val vehicle = details("vehicle")
        assertEquals(vehicle.getString(R.string.report_vehicle), text(vehicle.chipReport))
        // The first schedule row shows the report's single time range; the chip below gives its
        // length, 08:00 to 12:00 being 4h.
        assertEquals("08:00 - 12:00", text(vehicle.lvSchedule!!.getChildAt(0).findViewById(R.id.itemSchedule)))
        assertEquals("4h", text(vehicle.chipTime))
        assertEquals("Construcciones Roca", text(vehicle.tvTitle))
        assertEquals("Nave 3", text(vehicle.tvSubTitle))
        assertEquals("Limpieza de filtros", text(vehicle.tvTask))
        assertEquals("Sin incidencias", text(vehicle.tvObservations))
        assertEquals("Ana Garcia", text(vehicle.tvOperator))
        // The vehicle name and the accessory chips come from separate fetches after the screen
        // opens, so they are waited for rather than asserted at once.
        waitFor("vehicle shown") { text(vehicle.tvVehicle) == "Camion" }
        assertEquals("3", text(vehicle.tvtrips))
        waitFor("accessory chip") { vehicle.gChipsBis!!.childCount == 1 }
        assertEquals("Martillo", text(vehicle.gChipsBis!!.getChildAt(0) as TextView))

        val machine = details("machine")
        // For a machine report the machine section is visible, and its name and accessory chip
        // load the same way as the vehicle ones.
        assertEquals(View.VISIBLE, machine.lyMachine!!.visibility)
        waitFor("machine shown") { text(machine.tvMachine) == "Grua" }
        waitFor("accessory chip") { machine.gChips!!.childCount == 1 }
    }

    @Test
    fun deleteAsksForConfirmation() {
        val main = openMain().get()
        val details = details("worker")
        val id = details.data.objectId
        // The settings item opens the delete confirmation. Pressing the negative button must leave
        // the screen open and the report in place.
        shadowOf(details).clickMenuItem(R.id.action_settings)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.NEGATIVE).performClick()
        assertFalse(details.isFinishing)

        shadowOf(details).clickMenuItem(R.id.action_settings)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        waitFor("details closed") { details.isFinishing }
        // A confirmed delete is checked three ways: the message on the main layout, removal from
        // the shared list, and an empty server query on that objectId.
        waitFor("deleted message") { hasText(main.mainLayout!!, main.getString(R.string.report_deleted)) }
        waitFor("report gone from the list") { app.mListReports.none { it.objectId == id } }
        assertEquals(0, api("GET", "/classes/Report?where=" + java.net.URLEncoder.encode("{\"objectId\":\"$id\"}", "UTF-8")).getJSONArray("results").length())
    }

    @Test
    fun sendNeedsTheUserSignature() {
        openMain()
        val details = details("worker")
        // `fabMain` expands the action buttons and `fabSub2` sends. With no signature on the user,
        // a dialog asks for one, and its positive button opens `SignatureAct`.
        details.fabMain!!.performClick()
        details.fabSub2!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        next(SignatureAct::class.java)
        // Going off to sign must not mark the report sent on the server.
        assertFalse(api("GET", "/classes/Report/" + details.data.objectId).getBoolean("sended"))
    }

    @Test
    fun sendWithSignatureMarksTheReportSent() {
        val main = openMain(signature = true)
        val details = details("worker")
        val id = details.data.objectId
        // A send that fails says so and the report stays unsent.
        refused("update", "Report") {
            details.fabMain!!.performClick()
            details.fabSub2!!.performClick()
            waitFor("error shown") { ShadowToast.getTextOfLatestToast() == "Permission denied" }
        }
        // After the refused send the screen stays open and the local copy is still unsent, so the
        // retry below starts from the same state.
        assertFalse(details.isFinishing)
        assertFalse(details.data.getBoolean("sended"))
        details.fabMain!!.performClick()
        details.fabSub2!!.performClick()
        waitFor("details closed") { details.isFinishing }
        assertTrue(api("GET", "/classes/Report/$id").getBoolean("sended"))
        waitFor("sent message") { hasText(main.get().mainLayout!!, main.get().getString(R.string.report_sent)) }
        // The pause/resume cycle makes the main screen reload. Of the three unsent seeded reports,
        // the sent one drops out, leaving 2.
        main.pause().resume()
        waitFor("sent report left the list") { app.mListReports.size == 2 && app.mListReports.none { it.objectId == id } }
    }

    @Test
    fun supervisorSignatureIsSavedOnTheReport() {
        openMain()
        val details = details("worker")
        details.fabMain!!.performClick()
        details.fabSub1!!.performClick()
        // The supervisor screen is built from the intent the details screen just started, so it
        // gets the same extras.
        val screen = Robolectric.buildActivity(SignatureSvAct::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        val sv = screen.get()
        sv.btnContinue!!.performClick()
        // Continue with an empty name must set the required-field error and not save.
        assertEquals(sv.getString(R.string.field_required), sv.etSvName!!.error.toString())
        sv.etSvName!!.setText("Luis Perez")
        // Tapping the empty signature area opens the pad. `drawSignature` draws a stroke there and
        // continues.
        sv.lyNoSignature!!.performClick()
        FormDriver.drawSignature(next(SignaturePadAct::class.java))
        // The screen is paused and resumed, as it is when the pad finishes, before Continue is
        // pressed again.
        screen.pause().resume()
        sv.btnContinue!!.performClick()
        waitFor("supervisor signature saved") { sv.isFinishing }

        val saved = api("GET", "/classes/Report/" + details.data.objectId)
        assertEquals("Luis Perez", saved.getString("svName"))
        // The supervisor signature is stored as a Parse File on the report, next to the name.
        assertEquals("File", saved.getJSONObject("svSignature").getString("__type"))
    }

    @Test
    fun historyListsSentReportsAndOpensThemReadOnly() {
        ParseUser.logIn("operario", "miparte123")
        // History lists only the sent report in the seed data, so `single()` fails if any unsent
        // report leaks in.
        val history = Robolectric.buildActivity(HistoryAct::class.java, Intent().putExtra("model", "{}")).setup().get()
        waitFor("history listed") { history.rvList!!.adapter != null }
        assertEquals(View.GONE, history.lyEmpty!!.visibility)
        assertEquals(View.GONE, history.mpbLoading!!.visibility)
        val row = rows(history.rvList!!).single()
        assertEquals("Parte enviado", text(row.findViewById(R.id.tvTask)))
        row.performClick()
        val details = next(ReportDetailsAct::class.java)
        // Opened from history, the details screen is read only: the send buttons are gone and
        // neither edit nor delete is visible in the toolbar menu.
        waitFor("read only") { details.fabMain!!.visibility == View.GONE && details.fabSub2!!.visibility == View.GONE }
        val menu = details.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu
        assertFalse(menu.findItem(R.id.action_edit).isVisible || menu.findItem(R.id.action_settings).isVisible)

        // Emptying the `Report` class makes a fresh history screen show its empty layout and text
        // instead of a list.
        api("DELETE", "/purge/Report")
        val empty = Robolectric.buildActivity(HistoryAct::class.java, Intent().putExtra("model", "{}")).setup().get()
        waitFor("empty history") { empty.lyEmpty!!.visibility == View.VISIBLE }
        assertEquals(empty.getString(R.string.empty_history), text(empty.tvEmpty))
    }

    @Test
    fun pushHistoryListsPushesForTheUserNewestFirst() {
        ParseUser.logIn("operario", "miparte123")
        val pushes = Robolectric.buildActivity(PushHistoryAct::class.java, Intent().putExtra("model", "{}")).setup().get()
        waitFor("pushes listed") { pushes.rvList!!.adapter != null }
        assertEquals(View.GONE, pushes.mpbLoading!!.visibility)
        val texts = rows(pushes.rvList!!).map { text(it.findViewById(R.id.tvBody)) }
        // Both pushes meant for this user are listed, and the later one comes first.
        assertEquals(listOf("Aviso general a todos", "Revisad los partes de la semana"), texts)
        assertTrue(text(rows(pushes.rvList!!)[0].findViewById(R.id.tvDate)).isNotEmpty())

        // With the push class emptied, a fresh screen shows the empty-push text.
        api("DELETE", "/purge/BV_Push")
        val empty = Robolectric.buildActivity(PushHistoryAct::class.java, Intent().putExtra("model", "{}")).setup().get()
        waitFor("empty pushes") { empty.lyEmpty!!.visibility == View.VISIBLE }
        assertEquals(empty.getString(R.string.empty_push), text(empty.tvEmpty))
    }

    @Test
    fun pushNotificationOpensTheReportDetails() {
        openMain()
        val report = app.mListReports[1]
        val context = RuntimeEnvironment.getApplication()
        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A push with no `data` payload posts no notification.
        ParsePush().onReceive(context, pushIntent(JSONObject().put("title", "Nuevo aviso")))
        assertTrue(manager.allNotifications.isEmpty())

        // Two report pushes in a row leave a single notification, and its tap opens the later
        // report, `mListReports[1]`.
        for (id in listOf(app.mListReports[0].objectId, report.objectId))
            ParsePush().onReceive(context, pushIntent(JSONObject().put("alert", "Revisa el parte")
                    .put("data", JSONObject().put("viewKey", "report").put("reportId", id))))
        val notification = manager.allNotifications.single()
        assertEquals("MIPARTE_APP_BV", notification.channelId)
        assertEquals(context.getString(R.string.app_name), shadowOf(notification).contentTitle.toString())
        assertEquals("Revisa el parte", shadowOf(notification).contentText.toString())

        // The tap intent saved in the notification's PendingIntent targets the splash screen.
        // Running the splash with it leads to details for that report.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
        Robolectric.buildActivity(SplashActivity::class.java, Intent(tap)).setup()
        val details = next(ReportDetailsAct::class.java)
        waitFor("details shown") { details.tvTitle!!.text.isNotEmpty() }
        assertEquals(report.objectId, details.data.objectId)
        // Sorted, so the order in which the works arrive doesn't matter. The splash loads the
        // works list along the way.
        assertEquals(listOf("Depuradora", "Nave 3"), app.mListWorks.map { it.getString("name") }.sorted())

        // A lookup that fails on the way opens the main screen instead of holding the splash (the
        // terms already accepted, so that it alone opens).
        api("PUT", "/users/" + userId("operario"), JSONObject().put("legalVersion", 1))
        refused("find", "Vehicle") {
            // Both splash screens must fall through to the main screen while the vehicle lookup is
            // refused.
            for (splash in listOf(SplashActivity::class.java, SplashActivityOld::class.java)) {
                Robolectric.buildActivity(splash, Intent(tap)).setup()
                next(MainAct::class.java)
            }
        }
    }
}
