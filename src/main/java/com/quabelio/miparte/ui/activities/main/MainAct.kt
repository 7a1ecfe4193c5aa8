/*
 * This screen lists the current user's unsent reports and keeps the list in step with the server
 * through a Parse live query subscription. It also reacts to app broadcasts about reports being
 * created, sent or deleted. onCreate binds the layout and registers the broadcast receiver. It
 * then reads a JSON-encoded model from the launching intent, and only after that does initialize
 * create MainActCtrl, work out the allowed report types and fill the list. Live query events,
 * swipe-to-refresh and button taps are all handed to the controller, which can call back into the
 * menu and empty-layout methods here.
 */
package com.quabelio.miparte.ui.activities.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView

import com.quabelio.miparte.R
import com.quabelio.miparte.adapters.ReportRvAdapter
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.ui.activities.BaseAct
import com.quabelio.miparte.ui.activities.menu.NavMenuAct
import com.quabelio.miparte.ui.activities.report.details.ReportDetailsAct
import com.quabelio.miparte.ui.activities.report.details.ReportDetailsActMdl
import com.github.salomonbrys.kotson.fromJson
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.livequery.SubscriptionHandling

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class MainAct : BaseAct() {
    /**
     * The cast result is cached on first access, so this must not be read before initialize
     * assigns baseController.
     */
    private val controller by lazy { baseController as MainActCtrl }
    @JvmField
    @BindView(R.id.rvList)
    var rvList: RecyclerView? = null
    @JvmField
    @BindView(R.id.srlMain)
    var srlMain: SwipeRefreshLayout? = null
    @JvmField
    @BindView(R.id.fabMain)
    var fabMain: ExtendedFloatingActionButton? = null
    @JvmField
    @BindView(R.id.fabSub1)
    var fabSub1: ExtendedFloatingActionButton? = null
    @JvmField
    @BindView(R.id.fabSub2)
    var fabSub2: ExtendedFloatingActionButton? = null
    @JvmField
    @BindView(R.id.fabSub3)
    var fabSub3: ExtendedFloatingActionButton? = null
    @JvmField
    @BindView(R.id.mpbLoading)
    var mpbLoading: MaterialProgressBar? = null
    @JvmField
    @BindView(R.id.mainLayout)
    var mainLayout: View? = null
    @JvmField
    @BindView(R.id.lyEmpty)
    var lyEmpty: RelativeLayout? = null
    @JvmField
    @BindView(R.id.lyShadow)
    var lyShadow: FrameLayout? = null

    /**
     * This is only assigned by getIntentData when the intent carries a "model" extra, as navigate
     * always adds one; initialize, onResume and showFABMenu all read it.
     */
    private lateinit var model: MainActMdl
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var mHandler: Handler
    var adapter: ReportRvAdapter? = null

    /**
     * This is built in setUpLiveQuery and kept so that destroyLiveQuery unsubscribes the very same
     * query instance.
     */
    lateinit var reportQuery: ParseQuery<ParseObject>
    private lateinit var receiver: ReportEventReceiver

    /**
     * The receiver turns a broadcast into onReportEvent, with the "dataToPass" extra as the event
     * kind and the optional "reportID" extra as the report.
     */
    abstract class ReportEventReceiver : BroadcastReceiver() {
        companion object {
            val ACTION = "com.example.ACTION_SOMETHING"
        }

        override fun onReceive(context: Context, intent: Intent) {
            // The report argument is null whenever the broadcast has no "reportID" extra.
            onReportEvent(intent.getStringExtra("dataToPass"), if (intent.hasExtra("reportID")) intent.getStringExtra("reportID") else null)
        }

        protected abstract fun onReportEvent(from: String?, report: String?)
    }

    companion object {
        private val DEBUG_TAG = MainAct::class.java.simpleName


        /**
         * The model travels as a JSON string under "model". CLEAR_TASK with NEW_TASK makes this
         * screen the root of a fresh task, so back does not return to the caller.
         */
        fun navigate(activity: AppCompatActivity, model: MainActMdl = MainActMdl()) {
            val intent = Intent(activity, MainAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        super.initialize(savedInstanceState)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle(R.string.main_title)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(false)
        toolbar.setTitleTextColor(resources.getColor(R.color.black))

        // CREATE opens the details of the named report, PUSHED shows a green snackbar and DELETE
        // shows a red one. Any other kind is ignored.
        receiver = object : MainAct.ReportEventReceiver() {
            override fun onReportEvent(from: String?, reportID: String?) {
                if (from == "CREATE") {
                    if (reportID != null) {
                        // The search runs over a copy of the shared list. indexOfLast gives the
                        // last entry whose objectId matches, or -1 if none does; for example, ids
                        // [a, b, c] with reportID b give position 1.
                        val posList = AppCtrl.instance.mListReports.clone() as ArrayList<ParseObject>
                        val position = posList.withIndex().indexOfLast { it.value.objectId.toString() ==  reportID}
                        ReportDetailsAct.navigate(this@MainAct, ReportDetailsActMdl(position, true, false))
                    }
                } else if (from == "PUSHED") {
                    val snackbar = mainLayout?.let { Snackbar.make(it, resources.getString(R.string.report_sent), Snackbar.LENGTH_LONG) }
                    val snackView = snackbar?.view
                    // The cast holds only while mainLayout sits inside a CoordinatorLayout.
                    // Gravity TOP moves the snackbar from its default bottom edge to the top of
                    // the screen.
                    val params = snackView?.layoutParams as CoordinatorLayout.LayoutParams
                    params.gravity = Gravity.TOP
                    snackView.layoutParams = params
                    snackbar!!.setBackgroundTint(this@MainAct.resources.getColor(R.color.green))
                    snackbar.show()
                } else if (from == "DELETE") {
                    val snackbar = mainLayout?.let { Snackbar.make(it, resources.getString(R.string.report_deleted), Snackbar.LENGTH_LONG) }
                    val snackView = snackbar?.view
                    val params = snackView?.layoutParams as CoordinatorLayout.LayoutParams
                    params.gravity = Gravity.TOP
                    snackView.layoutParams = params
                    snackbar!!.setBackgroundTint(this@MainAct.resources.getColor(R.color.errorColor))
                    snackbar.show()
                }
            }
        }

        // Paired with unregisterReceiver in onDestroy. Only senders holding the app's own signature
        // permission reach it, so other apps can't drive this screen.
        registerReceiver(receiver, IntentFilter(MainAct.ReportEventReceiver.ACTION), "$packageName.permission.REPORT_EVENTS", null)

        // Order matters here: initialize passes the model to the controller and fills its
        // reportTypes, so the model must be decoded first.
        getIntentData()
        initialize()
    }

    override fun setUpLiveQuery() {
        super.setUpLiveQuery()
        // The query matches the current user's reports whose "sended" flag is false, newest first.
        // The linked client, work, vehicle, machine and accessories objects are fetched with each
        // report.
        reportQuery = ParseQuery.getQuery("Report")
        reportQuery.orderByDescending("createdAt")
        reportQuery.whereEqualTo("user", ParseUser.getCurrentUser())
        reportQuery.whereEqualTo("sended", false)
        reportQuery.include("client")
        reportQuery.include("work")
        reportQuery.include("vehicle")
        reportQuery.include("machine")
        reportQuery.include("accessories")

        val subscriptionHandling = liveQueryClient.subscribe(reportQuery)

        // Each event becomes a delta for updateList: -1 for delete, 0 for update and 1 for create.
        // ENTER and LEAVE events fall to the empty branch.
        subscriptionHandling.handleEvents { _, event, report ->
            when (event) {
                SubscriptionHandling.Event.DELETE -> controller.updateList(report,-1)
                SubscriptionHandling.Event.UPDATE -> controller.updateList(report,0)
                SubscriptionHandling.Event.CREATE -> controller.updateList(report,1)
                else -> {
                }
            }
        }

        // Subscription errors are only logged, and nothing here resubscribes.
        subscriptionHandling.handleError { _, exception -> Log.d("handleError", exception.toString()) }

    }

    override fun destroyLiveQuery() {
        super.destroyLiveQuery()
        liveQueryClient.unsubscribe(reportQuery)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.user, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            NavMenuAct.navigate(this)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // The menu is closed on resume when there are several types or the single type is "ALL". A
        // lone specific type leaves the button as initialize labelled it.
        if(model.reportTypes.size > 1) {
            controller.closeFABMenu()
        } else {
            if(model.reportTypes.contains("ALL")) {
                controller.closeFABMenu()
            }
        }

        // When the model's loaded flag is set, the screen reloads on every resume.
        if(model.loaded) {
            mpbLoading?.visibility = View.VISIBLE
            controller.getData()
        }

        // After a return from the background, the subscription is torn down and rebuilt around
        // update(), then data is refetched. Clearing the flag keeps this to once per return.
        if(AppCtrl.instance.wasInBackground) {
            Log.d(DEBUG_TAG,"From background...")
            destroyLiveQuery()
            update()
            setUpLiveQuery()
            mpbLoading?.visibility = View.VISIBLE
            controller.getData()
            AppCtrl.instance.wasInBackground = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    private val gson = Gson()

    private fun getIntentData() {
        if (intent.hasExtra("model")) {
            // Kotson's reified fromJson decodes the extra straight into MainActMdl.
            model = Gson().fromJson(intent.extras!!.getString("model")!!)
        }
    }

    private fun initialize() {
        mHandler = Handler()
        baseController = MainActCtrl(this, model)
        try {
            // The report types come from the user's "reportTypes" field. An empty list, or any
            // failure such as a missing field where the cast of null throws, falls back to "ALL".
            model.reportTypes = ParseUser.getCurrentUser().get("reportTypes") as ArrayList<String>
            if(model.reportTypes.size == 0) {
                model.reportTypes.add("ALL")
            }
        } catch (e: Exception) {
            model.reportTypes.add("ALL")
        }
        // With one specific type, the main button is labelled for that type; for example,
        // ["vehicle"] gives the vehicle report text and an unknown name gives the generic add
        // text.
        if(model.reportTypes.size == 1) {
            if (!model.reportTypes.contains("ALL")) {
                fabMain?.text =
                    when (model.reportTypes[0]) {
                        "machine" -> getString(R.string.machine_report)
                        "worker" -> getString(R.string.op_report)
                        "vehicle" -> getString(R.string.vehicle_report)
                        else -> {
                            getString(R.string.add_report)
                        }
                    }
            }
        }
        linearLayoutManager = LinearLayoutManager(this)
        rvList?.layoutManager = linearLayoutManager
        populate()
    }

    private fun populate() {
        // This activity is stored in the shared AppCtrl instance.
        AppCtrl.instance.mActivity = this
        fabMain?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.plus), null, null, null)
        // Data is fetched from the server if either cached works or cached clients are empty;
        // otherwise the list is built from what AppCtrl already holds.
        if (AppCtrl.instance.mListWorks.isEmpty() || AppCtrl.instance.mListClients.isEmpty()) {
            controller.getData()
        } else {
            controller.populateList()
        }
        setListeners()
    }

    private fun setListeners() {
        fabMain?.setOnClickListener {
            controller.fabMenuController()
        }
        // Indexes 0, 1 and 2 go to fabSub1, fabSub2 and fabSub3, which showFABMenu ties to
        // machine, vehicle and worker.
        fabSub1?.setOnClickListener { controller.subMenuController(0) }
        fabSub2?.setOnClickListener { controller.subMenuController(1) }
        fabSub3?.setOnClickListener { controller.subMenuController(2) }
        // Pull-to-refresh runs the same resubscribe-and-refetch sequence as the background return,
        // but leaves the background flag alone.
        srlMain?.setOnRefreshListener {
            Log.d(DEBUG_TAG,"Refreshing...")
            destroyLiveQuery()
            update()
            setUpLiveQuery()
            mpbLoading?.visibility = View.VISIBLE
            controller.getData()
        }
    }

    /**
     * "ALL" reveals all three sub-buttons. Two or more types reveal only the matching ones, so
     * ["machine", "worker"] shows fabSub1 and fabSub3. A single specific type reveals none, only
     * the cancel label and the shadow.
     */
    fun showFABMenu() {
        fabMain?.text = resources.getString(R.string.cancel)
        fabMain?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.close), null, null, null)
        if(model.reportTypes.contains("ALL")) {
            fabSub1?.visibility = View.VISIBLE
            fabSub2?.visibility = View.VISIBLE
            fabSub3?.visibility = View.VISIBLE
        }
        if(model.reportTypes.size >= 2) {
            if(model.reportTypes.contains("worker")) {
                fabSub3?.visibility = View.VISIBLE
            }
            if(model.reportTypes.contains("machine")) {
                fabSub1?.visibility = View.VISIBLE
            }
            if(model.reportTypes.contains("vehicle")) {
                fabSub2?.visibility = View.VISIBLE
            }
        }
        lyShadow?.visibility = View.VISIBLE
    }

    fun hideFABMenu() {
        // The changes are posted to the UI thread, so callers on other threads can hide the menu.
        // The label always returns to the generic add text, whatever the report types.
        runOnUiThread {
            fabMain?.text = resources.getString(R.string.add_report)
            fabMain?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.plus), null, null, null)
            fabSub1?.visibility = View.GONE
            fabSub2?.visibility = View.GONE
            fabSub3?.visibility = View.GONE
            fabMain?.isClickable = true
            lyShadow?.visibility = View.GONE
        }
    }

    /**
     * These toggles show and hide the placeholder layout that sits in place of the report list.
     */
    fun hideEmptyLayout() {
        lyEmpty?.visibility = View.GONE
    }

    fun showEmptyLayout() {
        lyEmpty?.visibility = View.VISIBLE
    }
}
