/*
 * Base class for the screen tests: each test starts with reloaded backend data and ends by running
 * leftover work and tearing Parse down. Helpers move the Robolectric main looper along with real
 * time until a condition holds, and catch and start the screens the app launches. Others talk to
 * the backend's REST API with the master key, to read data or to change class permissions.
 */
package com.quabelio.miparte

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.parse.ParseReset
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Runs the real screens under Robolectric against the local parse-server of stubs/parse-server,
 * whose sample data is loaded again before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun resetBackend() {
        // Reloads the sample data so each test sees the same users and rows.
        http("POST", "http://127.0.0.1:1337/reset", null)
    }

    @After
    fun resetParse() {
        // Replies still on their way land here rather than in the next test's screens, and a
        // snackbar still up times out: Material keeps one queue for all tests, where it would hold
        // the next test's snackbar back.
        Thread.sleep(200)
        // runCatching lets Parse be destroyed even when leftover work throws.
        runCatching { idleFor(4000) }
        ParseReset.destroy()
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds. */
    fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Each pass runs 10 ms of looper time, checks, then sleeps 10 ms of real time so
            // background replies can arrive; a 15000 ms limit gives about 750 passes.
            idleFor(10)
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits for the next activity the app starts, checks its class and starts it. */
    fun <T : Activity> next(type: Class<T>, timeoutMs: Long = 15000): T {
        var intent: Intent? = null
        waitFor("${type.simpleName} to start", timeoutMs) {
            // nextStartedActivity removes the start it returns, so it is gone for later waits.
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        assertEquals(type.name, intent!!.component!!.className)
        println("screen: ${type.simpleName}")
        // Shown and given a frame, where the toolbar builds its menu, before it resumes and loads.
        val screen = Robolectric.buildActivity(type, intent).create().start().postCreate(null).visible()
        idleFor(20)
        return screen.resume().postResume().get()
    }

    /** Lays the list out tall enough for every row and gives the rows. */
    fun rows(list: RecyclerView): List<View> {
        // Exact sizes of 480 by 4000 px give the RecyclerView room to bind every row; a row
        // outside that height would have no holder and fail the !!.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Runs the step while the backend refuses the app one operation on these classes, then allows it again. */
    fun <T> refused(operation: String, vararg classNames: String, step: () -> T): T {
        classNames.forEach { permit(it, operation, false) }
        try {
            // finally restores the permission even when the step fails, so later tests are not
            // affected.
            return step()
        } finally {
            classNames.forEach { permit(it, operation, true) }
        }
    }

    /** A Parse pointer, as the REST API takes it. */
    fun pointer(className: String, id: String): JSONObject =
            JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id)

    /** Lets the app run one operation on a class or not (the others stay open): while not, it fails. */
    private fun permit(className: String, operation: String, allowed: Boolean) {
        // Every class-level permission is rewritten on each call, so any earlier setting for this
        // class is replaced.
        val permissions = JSONObject().put("protectedFields", JSONObject().put("*", org.json.JSONArray()))
        for (each in listOf("find", "count", "get", "create", "update", "delete", "addField"))
            // With operation "update" refused, each key gets {"*": true} except update, which gets
            // an empty object that lets no one in.
            permissions.put(each, if (allowed || each != operation) JSONObject().put("*", true) else JSONObject())
        api("PUT", "/schemas/$className", JSONObject().put("classLevelPermissions", permissions))
    }

    /** Calls the backend's REST API with the master key. */
    fun api(method: String, path: String, body: JSONObject? = null): JSONObject =
            JSONObject(http(method, "http://127.0.0.1:1337/parse$path", body))

    fun userId(username: String): String =
            api("GET", "/users?where=" + java.net.URLEncoder.encode("{\"username\":\"$username\"}", "UTF-8"))
                    .getJSONArray("results").getJSONObject(0).getString("objectId")

    private fun http(method: String, url: String, body: JSONObject?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("X-Parse-Application-Id", "miparte")
        connection.setRequestProperty("X-Parse-Master-Key", "miparte-master")
        connection.setRequestProperty("Content-Type", "application/json")
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        // Error replies are read from errorStream, since inputStream throws for codes of 400 and
        // above.
        val text = (if (connection.responseCode < 400) connection.inputStream else connection.errorStream)
                .bufferedReader().use { it.readText() }
        // Any error reply fails the test with its body, so callers only see successful replies.
        if (connection.responseCode >= 400) fail("$method $url: $text")
        return text
    }
}
