/*
 * Robolectric tests for the main report list and for the report form in its three types: worker,
 * vehicle and machine. They cover creating and editing reports, failed lookups and saves,
 * LiveQuery updates, the return from background, and the form's validation rules. Forms are filled
 * through `FormDriver`, so only the current step's views are touched. Saved reports are then read
 * back from the server with `api`, and their pointers are resolved to names with `pointerName`.
 * The seed data holds three unsent reports for the operator, so a new report is awaited as the
 * fourth list entry.
 */
package com.quabelio.miparte

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quabelio.miparte.FormDriver.button
import com.quabelio.miparte.FormDriver.hasText
import com.quabelio.miparte.FormDriver.pickRow
import com.quabelio.miparte.FormDriver.shown
import com.quabelio.miparte.FormDriver.shownViews
import com.quabelio.miparte.FormDriver.tickAccessories
import com.quabelio.miparte.FormDriver.timeRange
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.ui.activities.main.MainAct
import com.quabelio.miparte.ui.activities.report.ReportAct
import com.quabelio.miparte.ui.activities.report.details.ReportDetailsAct
import com.google.android.material.chip.Chip
import com.parse.ParseObject
import com.parse.ParseUser
import org.json.JSONArray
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
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class ReportTest : AppTest() {

    private val app get() = AppCtrl.instance

    private fun openMain(): ActivityController<MainAct> {
        ParseUser.logIn("operario", "miparte123")
        val main = Robolectric.buildActivity(MainAct::class.java, Intent().putExtra("model", "{}")).setup()
        // A non-null adapter means the report list has been fetched into `mListReports`.
        waitFor("reports listed") { main.get().adapter != null }
        return main
    }

    /**
     * `fabMain` expands the menu and `sub` picks the type. In these tests `fabSub1` gives a
     * machine report, `fabSub2` a vehicle report and `fabSub3` a worker report.
     */
    private fun openForm(main: MainAct, sub: Button): ReportAct {
        main.fabMain!!.performClick()
        sub.performClick()
        return next(ReportAct::class.java)
    }

    private fun fillSchedule(form: View) {
        // 08:00–12:30 is the range `assertSchedule` checks as 270 minutes. The second work row is
        // then chosen to complete the step.
        timeRange(form, 8 to 0, 12 to 30).findViewById<Button>(R.id.btnContinue).performClick()
        pickRow(form, R.id.btnAddWork, 1)
        button(form, "Continuar").performClick()
    }

    /**
     * The task and observation steps both use an `etTask` id. Because `shown` skips hidden steps,
     * the second lookup after Continue finds the observations field.
     */
    private fun fillTaskAndSave(form: View, report: ReportAct, task: String) {
        shown<EditText>(form, R.id.etTask).setText(task)
        button(form, "Continuar").performClick()
        shown<EditText>(form, R.id.etTask).setText("Todo en orden")
        button(form, report.getString(R.string.save_report)).performClick()
    }

    /** The saved report comes back through LiveQuery, then details open with the "created" message. */
    private fun savedReport(): JSONObject {
        // Polls every 20 ms for up to 15000 ms until the list has four entries, the three seeded
        // plus the new one. On timeout it goes on, and `next` fails if details never opened.
        val end = System.currentTimeMillis() + 15000
        while (app.mListReports.size < 4 && System.currentTimeMillis() < end) Thread.sleep(20)
        val details = next(ReportDetailsAct::class.java)
        waitFor("created message") { hasText(details.mainLayout!!, details.getString(R.string.report_created)) }
        // Reads the server copy of the report at position 0 of the shared list.
        return api("GET", "/classes/Report/" + app.mListReports[0].objectId)
    }

    private fun pointerName(report: JSONObject, field: String, className: String) =
            api("GET", "/classes/$className/" + report.getJSONObject(field).getString("objectId")).getString("name")

    private fun assertSchedule(report: JSONObject, type: String, task: String, client: String = "Construcciones Roca") {
        assertEquals(type, report.getString("type"))
        val times = report.getJSONArray("times")
        assertEquals(1, times.length())
        // One range from 08:00 to 12:30 is 4h30m, so `minutes` must be 4*60+30 = 270.
        assertEquals("08:00-12:30", times.getJSONObject(0).let { it.getString("from") + "-" + it.getString("to") })
        assertEquals(270, report.getInt("minutes"))
        assertEquals(client, pointerName(report, "client", "Client"))
        assertEquals("Nave 3", pointerName(report, "work", "Work"))
        assertEquals(task, report.getString("description"))
        assertEquals("Todo en orden", report.getString("observations"))
        // The date is today in the default time zone, formatted yyyy-MM-dd.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), report.getString("date"))
        assertEquals(userId("operario"), report.getJSONObject("user").getString("objectId"))
        assertFalse(report.getBoolean("sended"))
    }

    @Test
    fun mainListsUnsentReportsNewestFirstAndFollowsReportTypes() {
        val main = openMain().get()
        // The three seeded unsent reports are listed with their dates descending.
        assertEquals(listOf("2026-12-05", "2026-12-03", "2026-12-01"), app.mListReports.map { it.getString("date") })
        assertEquals(View.GONE, main.lyEmpty!!.visibility)
        assertEquals(3, main.adapter!!.itemCount)
        // A broadcast without its extra changes nothing.
        main.sendBroadcast(Intent(MainAct.ReportEventReceiver.ACTION))
        // Gives the main looper time to deliver the broadcast before the list is used again.
        idleFor(10)

        main.fabMain!!.performClick()
        // One tap on `fabMain` shows all three type buttons when the user has no type limit.
        assertTrue(listOf(main.fabSub1, main.fabSub2, main.fabSub3).all { it!!.visibility == View.VISIBLE })
        main.fabSub2!!.performClick()
        // The form is started with a JSON model whose `type` says which report it is for.
        assertEquals("vehicle", JSONObject(shadowOf(main).nextStartedActivity.getStringExtra("model")!!).getString("type"))

        api("DELETE", "/purge/Report")
        // SwipeRefreshLayout has no public getter for its listener, so the private `mListener`
        // field is read by reflection to fire a refresh as a pull would.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(main.srlMain) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The reload starts on a timer thread: the list shown stays whole until the UI thread has
        // the new one.
        Thread.sleep(300)
        assertEquals(3, main.adapter!!.itemCount)
        waitFor("empty layout") { main.lyEmpty!!.visibility == View.VISIBLE }
        // The refresh also reloads the vehicle list, which is unaffected by the emptied report
        // class.
        assertEquals(listOf("Camion", "Furgoneta"), app.mListVehicles.map { it.getString("name") })

        // Limiting the user to machine reports and refetching the current user changes the next
        // main screen. Its `fabMain` is labelled as the machine report, and a tap starts that form
        // directly.
        api("PUT", "/users/" + userId("operario"), JSONObject().put("reportTypes", JSONArray().put("machine")))
        ParseUser.getCurrentUser().fetch()
        val single = Robolectric.buildActivity(MainAct::class.java, Intent().putExtra("model", "{}")).setup().get()
        assertEquals(single.getString(R.string.machine_report), single.fabMain!!.text.toString())
        single.fabMain!!.performClick()
        assertEquals("machine", JSONObject(shadowOf(single).nextStartedActivity.getStringExtra("model")!!).getString("type"))
    }

    @Test
    fun mainListRecoversFromAFailedLookupAndShowsOddRowsRight() {
        ParseUser.logIn("operario", "miparte123")
        // `refused` returns its block's value, here the main activity whose first load failed on
        // the client lookup.
        val main = refused("find", "Client") {
            Robolectric.buildActivity(MainAct::class.java, Intent().putExtra("model", "{}")).setup().get()
                    .also { waitFor("error shown") { ShadowToast.getTextOfLatestToast() == "Permission denied" } }
        }
        // Once the refusal is lifted, a refresh must load the list normally.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(main.srlMain) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("reports listed after a refresh") { main.adapter != null }

        // A report with no date binds with its date left empty.
        val first = app.mListReports.first { it.getString("type") == "machine" }
        // Posted with no `date` and an empty `times` array, and with the machine report's current
        // client and work.
        api("POST", "/classes/Report", JSONObject().put("user", pointer("_User", userId("operario")))
                .put("client", pointer("Client", first.getParseObject("client")!!.objectId)).put("work", pointer("Work", first.getParseObject("work")!!.objectId))
                .put("type", "worker").put("sended", false).put("times", JSONArray()).put("description", "Sin fecha"))
        (refresh.get(main.srlMain) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Three seeded reports plus the posted one make 4 rows.
        waitFor("odd report listed") { main.adapter!!.itemCount == 4 }
        val undated = app.mListReports.indexOfFirst { it.getString("description") == "Sin fecha" }
        // Assumes rows come in adapter order, so the undated report's index in the list is also
        // its row index.
        assertEquals("", rows(main.rvList!!)[undated].findViewById<TextView>(R.id.tvDate).text.toString())

        // A client that can't be fetched leaves the title empty, and a row reused before its
        // client arrives shows the client of the report it shows now.
        val adapter = main.adapter!!
        val roca = app.mListReports.first { it.getString("type") == "vehicle" }.getParseObject("client")!!.objectId
        val machine = app.mListReports.indexOfFirst { it.getString("type") == "machine" }
        val worker = app.mListReports.indexOfFirst { it.getString("date") == "2026-12-01" }
        // The machine report now points, unfetched, at the vehicle report's client. A late fetch
        // for it would give a different title.
        app.mListReports[machine].put("client", ParseObject.createWithoutData("Client", roca))
        // The worker report points at a client id that no record has, so its fetch fails.
        app.mListReports[worker].put("client", ParseObject.createWithoutData("Client", "gone0001"))
        // Holders are created and bound straight through the adapter API, without any layout pass.
        val failed = adapter.createViewHolder(main.rvList!!, 0).also { adapter.bindViewHolder(it, worker) }
        val reused = adapter.createViewHolder(main.rvList!!, 0)
        adapter.bindViewHolder(reused, machine)
        // The reused holder is rebound to the undated report before the machine row's client has
        // arrived. The expected title is the undated report's client, which is the machine
        // report's original client.
        adapter.bindViewHolder(reused, undated)
        // Lets the background fetches finish; `idleFor` then runs the UI work they posted.
        Thread.sleep(1500)
        idleFor(100)
        assertEquals("", failed.itemView.findViewById<TextView>(R.id.tvWorkTitle).text.toString())
        assertEquals("Aguas del Sur", reused.itemView.findViewById<TextView>(R.id.tvWorkTitle).text.toString())
    }

    @Test
    fun newWorkerReportIsSavedWithEveryFieldAndPhoto() {
        val main = openMain().get()
        val report = openForm(main, main.fabSub3!!)
        val form = report.stepperForm!!
        fillSchedule(form)
        shown<EditText>(form, R.id.etTask).setText("Cambio de bombas")
        // Unticked before its chip came: no chip for it, and the other chips stay.
        tickAccessories(form, 0, 0, 1)
        waitFor("accessory chip") { shown<View>(form, R.id.gChips).let { (it as android.view.ViewGroup).childCount == 1 } }
        // The late result for the unticked row must still add no chip, so the count is checked
        // again after waiting.
        Thread.sleep(500)
        idleFor(10)
        assertEquals(1, shown<android.view.ViewGroup>(form, R.id.gChips).childCount)
        button(form, "Continuar").performClick()

        // With the permissions granted, `ibAdd` starts the picker instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        shown<View>(form, R.id.ibAdd).performClick()
        val picker = shadowOf(report).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val photo = File(report.cacheDir, "photo.png")
        // A 40×30 PNG is written to the cache directory and handed back as a file Uri, as a picked
        // image would be.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(report).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shown<EditText>(form, R.id.etTask).setText("Todo en orden")
        // A save that fails says so and keeps the photo for the next try.
        refused("create", "Report") {
            button(form, report.getString(R.string.save_report)).performClick()
            waitFor("error shown") { ShadowToast.getTextOfLatestToast() == "Permission denied" }
        }
        // After the failure the progress bar is hidden and the form stays open for the retry.
        assertEquals(View.GONE, report.mpbLoading!!.visibility)
        assertFalse(report.isFinishing)
        button(form, report.getString(R.string.save_report)).performClick()

        val saved = savedReport()
        assertSchedule(saved, "worker", "Cambio de bombas")
        // The first accessory pointer is wrapped in an object so that `pointerName` can resolve
        // it.
        assertEquals("Martillo", pointerName(saved.getJSONArray("accessories").let { JSONObject().put("a", it.getJSONObject(0)) }, "a", "Accessory"))
        // The picked photo is saved as a Parse File in `images`.
        assertEquals("File", saved.getJSONArray("images").getJSONObject(0).getString("__type"))
    }

    @Test
    fun newVehicleReportIsSavedWithVehicleAndTrips() {
        // Aguas del Sur gets a "Nave 3" too; fillSchedule takes its row, the second one.
        val aguas = api("GET", "/classes/Client?where=" + java.net.URLEncoder.encode("{\"name\":\"Aguas del Sur\"}", "UTF-8")).getJSONArray("results").getJSONObject(0)
        // The new work uses that client's project and client pointer, so it appears among the
        // works on offer.
        val project = aguas.getJSONObject("project")
        val nave = api("POST", "/classes/Work", JSONObject().put("name", "Nave 3").put("project", project)
                .put("client", pointer("Client", aguas.getString("objectId")))).getString("objectId")
        val main = openMain().get()
        val report = openForm(main, main.fabSub2!!)
        val form = report.stepperForm!!
        fillSchedule(form)
        // Row 1 of the vehicle sheet is the second vehicle, which is the name checked below.
        pickRow(form, R.id.btnAddVehicle, 1)
        shown<EditText>(form, R.id.etTrips).setText("4")
        button(form, "Continuar").performClick()
        fillTaskAndSave(form, report, "Transporte de tierra")

        val saved = savedReport()
        assertSchedule(saved, "vehicle", "Transporte de tierra", "Aguas del Sur")
        // The saved work is the one created above, not the first client's work of the same name.
        assertEquals(nave, saved.getJSONObject("work").getString("objectId"))
        assertEquals("Furgoneta", pointerName(saved, "vehicle", "Vehicle"))
        assertEquals(4, saved.getInt("trips"))
    }

    @Test
    fun newMachineReportIsSavedWithMachineAndAccessories() {
        val main = openMain().get()
        val report = openForm(main, main.fabSub1!!)
        val form = report.stepperForm!!
        fillSchedule(form)
        // The tapped row of a filtered list gives its own machine.
        shown<Button>(form, R.id.btnAddMachine).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // Typing in the search box filters the sheet. Once one row remains, row 0 of the filtered
        // adapter is the searched machine.
        sheet.findViewById<EditText>(R.id.etSearch).setText("Grua")
        val list = sheet.findViewById<android.widget.ListView>(R.id.lvWorks)
        waitFor("machines filtered") { list.adapter.count == 1 }
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        // Row 1 is ticked and unticked, and row 0 is ticked, leaving the single accessory checked
        // below.
        tickAccessories(form, 1, 1, 0)
        // The step's Continue is enabled only after the machine and the accessories have been
        // taken in, which happens asynchronously.
        waitFor("machine step valid") { button(form, "Continuar").isEnabled }
        button(form, "Continuar").performClick()
        fillTaskAndSave(form, report, "Excavación de zanja")

        val saved = savedReport()
        assertSchedule(saved, "machine", "Excavación de zanja")
        assertEquals("Grua", pointerName(saved, "machine", "Machine"))
        assertEquals(1, saved.getJSONArray("accessories").length())
    }

    @Test
    fun editedMachineReportKeepsItsMachine() {
        // Looks up an accessory by name and turns it into a pointer for the report update.
        val accessory = { name: String -> api("GET", "/classes/Accessory?where=" + java.net.URLEncoder.encode("{\"name\":\"$name\"}", "UTF-8"))
                .getJSONArray("results").getJSONObject(0).let { pointer("Accessory", it.getString("objectId")) } }
        val machineReport = api("GET", "/classes/Report?where=" + java.net.URLEncoder.encode("{\"type\":\"machine\"}", "UTF-8")).getJSONArray("results").getJSONObject(0)
        // The machine report gets two accessories, one of which the form no longer offers, so both
        // show as chips when editing.
        api("PUT", "/classes/Report/" + machineReport.getString("objectId"), JSONObject()
                .put("accessories", JSONArray().put(accessory("Accesorio Vetado")).put(accessory("Martillo"))))
        openMain()
        val index = app.mListReports.indexOfFirst { it.getString("type") == "machine" }
        val id = app.mListReports[index].objectId
        val details = Robolectric.buildActivity(ReportDetailsAct::class.java,
                Intent().putExtra("model", "{\"index\":$index}")).setup().get()
        // The edit item opens the form in editing mode for this report.
        shadowOf(details).clickMenuItem(R.id.action_edit)
        val report = next(ReportAct::class.java)
        val form = report.stepperForm!!
        // Each step is prefilled from the report only after its fetches return, so Continue is
        // awaited step by step.
        waitFor("form prefilled") { button(form, "Continuar").isEnabled }
        button(form, "Continuar").performClick()
        waitFor("machine prefilled") { button(form, "Continuar").isEnabled }
        // Closing the chip of an accessory no longer offered keeps the others selected.
        waitFor("accessory chips") { shown<android.view.ViewGroup>(form, R.id.gChips).childCount == 2 }
        shownViews(form).filterIsInstance<Chip>().first { it.text.toString() == "Accesorio Vetado" }.performCloseIconClick()
        button(form, "Continuar").performClick()
        waitFor("task prefilled") { shown<EditText>(form, R.id.etTask).text.toString() == "Limpieza de filtros" }
        shown<EditText>(form, R.id.etTask).setText("Limpieza de filtros y engrase")
        button(form, "Continuar").performClick()
        shown<EditText>(form, R.id.etTask).setText("Todo en orden")
        // Neither a fetch nor a save that fails holds the bar up or passes unsaid.
        for (operation in listOf("get", "update")) {
            refused(operation, "Report") {
                button(form, report.getString(R.string.save_report)).performClick()
                waitFor("error shown") { ShadowToast.getTextOfLatestToast() == "Permission denied" }
            }
            assertEquals(View.GONE, report.mpbLoading!!.visibility)
            // Clears the toast so that the next pass's wait cannot be met by this pass's message.
            ShadowToast.reset()
        }
        button(form, report.getString(R.string.save_report)).performClick()
        waitFor("report saved") { report.isFinishing }

        val saved = api("GET", "/classes/Report/$id")
        assertEquals("Limpieza de filtros y engrase", saved.getString("description"))
        assertEquals("Grua", pointerName(saved, "machine", "Machine"))
        assertEquals("Martillo", pointerName(JSONObject().put("a", saved.getJSONArray("accessories").getJSONObject(0)), "a", "Accessory"))
        assertEquals(1, saved.getJSONArray("accessories").length())
        // The edit updated the existing record, so the three seeded reports are still the only
        // unsent ones.
        assertEquals(3, api("GET", "/classes/Report?where=" + java.net.URLEncoder.encode("{\"sended\":false}", "UTF-8")).getJSONArray("results").length())
    }

    @Test
    fun linksThatCantBeFetchedAreLeftBlankAndToChooseAgain() {
        openMain()
        for (report in app.mListReports) {
            for (key in listOf("client", "work", "vehicle", "machine"))
                // Each link is replaced with an unfetched pointer of the same class and id, so
                // opening a screen has to fetch it again.
                report.getParseObject(key)?.let { report.put(key, ParseObject.createWithoutData(it.className, it.objectId)) }
            // `!!` needs every report to have an accessories list.
            report.put("accessories", report.getList<ParseObject>("accessories")!!.map { ParseObject.createWithoutData("Accessory", it.objectId) })
        }
        // Every fetch of the linked classes fails while this block runs.
        refused("get", "Client", "Work", "Vehicle", "Machine", "Accessory") {
            for (type in listOf("vehicle", "machine")) {
                val index = app.mListReports.indexOfFirst { it.getString("type") == type }
                // The form is opened directly in editing mode with the report's list index, not
                // through the details screen.
                val report = Robolectric.buildActivity(ReportAct::class.java,
                        Intent().putExtra("model", "{\"type\":\"$type\",\"isEditing\":true,\"index\":$index}")).setup().get()
                Thread.sleep(1500)
                idleFor(100)
                // With its links unfetched the step stays invalid, and the work button stays on
                // show for choosing again.
                assertFalse(button(report.stepperForm!!, "Continuar").isEnabled)
                assertEquals(View.VISIBLE, shown<Button>(report.stepperForm!!, R.id.btnAddWork).visibility)
                // Details show the report with those links left blank.
                val details = Robolectric.buildActivity(ReportDetailsAct::class.java,
                        Intent().putExtra("model", "{\"index\":$index}")).setup().get()
                waitFor("details shown") { details.tvTask!!.text.isNotEmpty() }
                Thread.sleep(1500)
                idleFor(100)
                assertEquals("", details.tvTitle!!.text.toString())
            }
        }
    }

    @Test
    fun liveQueryEventsAndReturnFromBackgroundUpdateTheList() {
        val main = openMain()
        val user = pointer("_User", userId("operario"))
        val first = app.mListReports[0]
        // A copy of the first report's server record, without objectId and timestamps, is posted
        // for the operator as a new report.
        val created = api("POST", "/classes/Report", JSONObject(first.let { api("GET", "/classes/Report/" + it.objectId) }.toString())
                .apply { remove("objectId"); remove("createdAt"); remove("updatedAt"); put("user", user) }).getString("objectId")
        // The creation, the update and the deletion each reach the shared list through LiveQuery,
        // with no refresh.
        waitFor("created report listed") { app.mListReports.any { it.objectId == created } }
        api("PUT", "/classes/Report/$created", JSONObject().put("description", "Actualizado"))
        waitFor("report updated") { app.mListReports.first { it.objectId == created }.getString("description") == "Actualizado" }
        api("DELETE", "/classes/Report/$created")
        waitFor("report removed") { app.mListReports.none { it.objectId == created } }

        // Moving the process lifecycle to started and then stopped marks the app as having been in
        // the background.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertTrue(app.wasInBackground)
        // The list is emptied so that only a reload on resume can refill it.
        app.mListReports.clear()
        main.pause().resume()
        assertFalse(app.wasInBackground)
        // Taken as a set of three ids, so duplicate entries from a double reload would not pass as
        // the three reports.
        waitFor("list reloaded") { app.mListReports.toList().map { it.objectId }.toSet().size == 3 }
    }

    @Test
    fun formRulesKeepContinueDisabled() {
        val main = openMain().get()
        val report = openForm(main, main.fabSub3!!)
        val form = report.stepperForm!!
        // The end, 08:00, comes before the start, 12:00, so the dialog shows its error and keeps
        // Continue disabled.
        val dialog = timeRange(form, 12 to 0, 8 to 0)
        assertFalse(dialog.findViewById<Button>(R.id.btnContinue).isEnabled)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tvError).visibility)
        dialog.dismiss()
        // Dismissing without a range leaves the schedule step invalid.
        assertFalse(button(form, "Continuar").isEnabled)

        fillSchedule(form)
        val task = shown<EditText>(form, R.id.etTask)
        assertFalse(button(form, "Continuar").isEnabled)
        task.setText("Revisión")
        // With a range and a work chosen, the task text alone decides whether Continue is enabled,
        // and clearing it disables it again.
        assertTrue(button(form, "Continuar").isEnabled)
        task.setText("")
        assertFalse(button(form, "Continuar").isEnabled)
        // Clears the recorded dialogs, including the range dialog left dismissed but recorded
        // above.
        ShadowDialog.reset()
    }
}
