/*
 * Shows the details of one report, a ParseObject held in AppCtrl's active or history list and
 * picked by the index and the fromHistory flag in a JSON-encoded model passed through the intent.
 * onCreate decodes that model, builds ReportDetailsActCtrl and wires the floating buttons to it,
 * and the controller calls back into showFABMenu and hideFABMenu. Each onResume refetches the
 * report: an active report already marked "sended" closes the screen, and a history report hides
 * editing, deleting and the floating buttons. After that, populate redraws every view, and linked
 * objects such as client, work, vehicle, machine and accessories fill their views as their
 * background fetches finish. The options menu deletes the report, then broadcasts to MainAct and
 * closes, or opens ReportAct in edit mode.
 */
package com.quabelio.miparte.ui.activities.report.details

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import butterknife.BindView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.quabelio.miparte.R
import com.quabelio.miparte.adapters.CustomImageGvAdapter
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.ui.activities.BaseAct
import com.quabelio.miparte.ui.activities.main.MainAct
import com.quabelio.miparte.ui.activities.report.ReportAct
import com.quabelio.miparte.ui.activities.report.ReportActMdl
import com.quabelio.miparte.utils.MyGridView
import com.crashlytics.android.Crashlytics
import com.github.salomonbrys.kotson.fromJson
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseUser
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import java.net.URL
import java.text.SimpleDateFormat
import java.util.HashMap

class ReportDetailsAct : BaseAct() {

    companion object {
        private val DEBUG_TAG = ReportDetailsAct::class.java.simpleName

        /**
         * Gson turns the model into a JSON string stored under the "model" extra, and
         * getIntentData reads it back under the same key, so the two keys must stay equal.
         */
        fun navigate(activity: AppCompatActivity, model: ReportDetailsActMdl = ReportDetailsActMdl()) {
            val intent = Intent(activity, ReportDetailsAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }


    /**
     * Set only by getIntentData, and it must be set before initialize(), onResume or populate read
     * it; without a "model" extra it stays unset and the first read throws.
     */
    private lateinit var model: ReportDetailsActMdl

    /**
     * Lazily casts baseController, so it is valid only after initialize() has assigned a
     * ReportDetailsActCtrl; the first use is in the floating button click handlers.
     */
    private val controller: ReportDetailsActCtrl by lazy { baseController as ReportDetailsActCtrl }

    @BindView(R.id.tvWorkTitle)
    @JvmField
    var tvTitle: TextView? = null

    @BindView(R.id.tvWorkSubTitle)
    @JvmField
    var tvSubTitle: TextView? = null

    @BindView(R.id.tvTask)
    @JvmField
    var tvTask: TextView? = null

    @BindView(R.id.tvObservations)
    @JvmField
    var tvObservations: TextView? = null

    @BindView(R.id.tvVehicle)
    @JvmField
    var tvVehicle: TextView? = null

    @BindView(R.id.tvMachine)
    @JvmField
    var tvMachine: TextView? = null

    @BindView(R.id.tvDate)
    @JvmField
    var tvDate: TextView? = null

    @BindView(R.id.tvOperator)
    @JvmField
    var tvOperator: TextView? = null

    @BindView(R.id.tvAccessories)
    @JvmField
    var tvAccessories: TextView? = null

    @BindView(R.id.tvAccessoriesBis)
    @JvmField
    var tvAccessoriesBis: TextView? = null

    @BindView(R.id.ivImage)
    @JvmField
    var ivImage: ImageView? = null

    @BindView(R.id.loadingSpinner)
    @JvmField
    var loadingSpinner: MaterialProgressBar? = null

    @BindView(R.id.tvTrips)
    @JvmField
    var tvtrips: TextView? = null

    @BindView(R.id.gChips)
    @JvmField
    var gChips: ChipGroup? = null

    @BindView(R.id.gChipsBis)
    @JvmField
    var gChipsBis: ChipGroup? = null

    @BindView(R.id.gvList)
    @JvmField
    var gvList: MyGridView? = null

    @BindView(R.id.lyAccessories)
    @JvmField
    var lyAccessories: LinearLayout? = null

    @BindView(R.id.lyImage)
    @JvmField
    var lyImage: LinearLayout? = null

    @BindView(R.id.lyObservations)
    @JvmField
    var lyObservations: LinearLayout? = null

    @BindView(R.id.lyMachine)
    @JvmField
    var lyMachine: LinearLayout? = null

    @BindView(R.id.lyVehicle)
    @JvmField
    var lyVehicle: LinearLayout? = null

    @BindView(R.id.chipTime)
    @JvmField
    var chipTime: Chip? = null

    @BindView(R.id.chipReport)
    @JvmField
    var chipReport: Chip? = null

    @BindView(R.id.lvSchedule)
    @JvmField
    var lvSchedule: LinearLayout? = null

    @BindView(R.id.mainLayout)
    @JvmField
    var mainLayout: View? = null

    @BindView(R.id.fabMain)
    @JvmField
    var fabMain: ExtendedFloatingActionButton? = null

    @BindView(R.id.fabSub1)
    @JvmField
    var fabSub1: ExtendedFloatingActionButton? = null

    @BindView(R.id.fabSub2)
    @JvmField
    var fabSub2: ExtendedFloatingActionButton? = null


    /**
     * Reassigned on every populate to the report being shown; the delete handler reads it, so
     * delete acts on the report last drawn.
     */
    internal lateinit var data: ParseObject
    private var check: Boolean = false


    /**
     * Assigned in onCreateOptionsMenu, and written by the history branch of onResume's fetch
     * callback, which therefore has to run after the menu exists.
     */
    private lateinit var actionDelete: MenuItem
    private lateinit var actionEdit: MenuItem
    /**
     * Rebuilt together with mListBitmap on each populate; the Glide callbacks append bitmaps to
     * that list and notify this adapter.
     */
    private lateinit var adapter: CustomImageGvAdapter
    lateinit var mListBitmap: ArrayList<Bitmap>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_details)
        initialize(savedInstanceState)
        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        myToolbar.setNavigationIcon(R.drawable.close_black)
        setSupportActionBar(myToolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // getIntentData must run before initialize(), because the controller is built with model,
        // and setListeners comes last because its handlers use that controller.
        getIntentData()
        initialize()
        setListeners()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.edit_delete, menu)
        // The action_settings item acts as the delete action here, as onOptionsItemSelected shows.
        actionDelete = menu.findItem(R.id.action_settings)
        actionEdit = menu.findItem(R.id.action_edit)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> {
                MaterialDialog(this).show {
                    title(R.string.delete_title)
                    message(R.string.delete_body)
                    positiveButton(R.string.confirm) {
                        // After a successful delete, MainAct is told through a "DELETE" broadcast so
                        // it can refresh its list, and this screen then closes.
                        data.deleteInBackground {
                            // A failed delete is handed to ParseErrorHandler and the screen stays
                            // open, with no broadcast sent.
                            if (it != null) {
                                ParseErrorHandler.handleParseError(it, this@ReportDetailsAct)
                                return@deleteInBackground
                            }
                            val broadcastIntent = Intent()
                            broadcastIntent.action = MainAct.ReportEventReceiver.ACTION
                            broadcastIntent.putExtra("dataToPass", "DELETE")
                            sendBroadcast(broadcastIntent)
                            finish()
                        }
                    }
                    negativeButton(R.string.cancel) {
                    }
                }
                return true
            }
            R.id.action_edit -> {
                // The type is read from the active list even though history reports use another
                // list; for history reports onResume hides this item.
                val reportType = AppCtrl.instance.mListReports[model.index]["type"].toString()
                val mdl = ReportActMdl(reportType,isEditing = true,index = model.index)
                ReportAct.navigate(this,mdl)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    override fun onResume() {
        super.onResume()
        Log.d("HEEEEEEEEY", "" + model.snackbar)
        // Shown at most once per activity instance, because the flag is cleared in memory
        // afterwards and later resumes skip it.
        if (model.snackbar) {
            val snack = mainLayout?.let {
                Snackbar.make(it, resources.getString(R.string.report_created), Snackbar.LENGTH_LONG)
            }
            val view = snack?.view
            // The cast assumes the snackbar's parent is a CoordinatorLayout; setting Gravity.TOP
            // moves the bar to the top edge.
            val params = view?.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.TOP
            view.layoutParams = params
            snack!!.setBackgroundTint(resources.getColor(R.color.green))
            snack.show()
            model.snackbar = false
        }
        // Any exception while looking up the report or starting its fetch, such as an index past
        // the end of a list that has been emptied, wipes app state through eraseAllAndRestart and
        // closes this screen.
        try {
            var report:ParseObject = if(!model.fromHistory) AppCtrl.instance.mListReports[model.index]
            else AppCtrl.instance.mListReportsHistory[model.index]

            report.fetchInBackground(object : GetCallback<ParseObject> {
                override fun done(parseObject: ParseObject?, e: ParseException?) {
                    if (e == null) {
                        if(!model.fromHistory){
                            // A report already sent no longer belongs to the active flow, so the
                            // screen finishes; finish() does not return, so populate still runs
                            // afterwards.
                            if (parseObject!!.getBoolean("sended")) {
                                finish()
                            }
                        }else{
                            fabMain?.visibility = View.GONE
                            fabSub1?.visibility = View.GONE
                            fabSub2?.visibility = View.GONE
                            actionDelete.isVisible = false
                            actionEdit.isVisible = false
                        }
                        // Runs only when the fetch succeeded; on error the views keep whatever
                        // they showed before.
                        populate()
                    }
                }
            })
        }catch(e:Exception){
            Log.d("ReportDetailsAct","Something went wrong...")
            Crashlytics.logException(e)
            e.printStackTrace()
            AppCtrl.instance.eraseAllAndRestart(this)
            finish()
        }
    }

    private fun getIntentData() {
        if (intent.hasExtra("model")) {
            val gson = Gson()
            model = gson.fromJson(intent.extras!!.getString("model")!!)
        }
    }

    private fun initialize() {
        baseController = ReportDetailsActCtrl(this, model)
    }

    /**
     * Called on every successful onResume fetch, so it first empties the chip groups and the
     * schedule list; without that, schedule rows and chips would pile up on each resume.
     */
    private fun populate() {

        gChips?.removeAllViews()
        gChipsBis?.removeAllViews()
        lvSchedule?.removeAllViews()

        data = if(!model.fromHistory) AppCtrl.instance.mListReports[model.index]
        else AppCtrl.instance.mListReportsHistory[model.index]

        // A fresh list and adapter per run keep bitmaps from an earlier run out of the grid.
        mListBitmap = ArrayList()
        adapter = CustomImageGvAdapter(this, mListBitmap, false, object : CustomImageGvAdapter.CustomImageGvAdapterCallback {
            override fun onItemClicked(position: Int, rootView: View) {
            }
        })
        gvList?.adapter = adapter

        val inflater = this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Both chips only show information and do not react to taps.
        chipReport?.isClickable = false
        chipTime?.isClickable = false

        // Any type other than "machine" or "vehicle", including a missing one that prints as
        // "null", is labelled as a worker report.
        when (data["type"].toString()) {
            "machine" -> {
                chipReport?.text = AppCtrl.instance.getString(R.string.report_machine)
            }
            "vehicle" -> {
                chipReport?.text = AppCtrl.instance.getString(R.string.report_vehicle)
            }
            else -> {
                chipReport?.text = AppCtrl.instance.getString(R.string.report_worker)
            }
        }

        // Tries the "yyyy-MM-dd" form first and falls back to "dd/MM/yyyy"; if the fallback also
        // fails, its exception leaves populate, and the views after this point stay unfilled.
        try {
            val date = SimpleDateFormat("yyyy-MM-dd").parse(data["date"].toString())
            val formattedDate = SimpleDateFormat("d MMM yyyy").format(date)
            tvDate?.text = formattedDate
        } catch (e: Exception) {
            val date = SimpleDateFormat("dd/MM/yyyy").parse(data["date"].toString())
            val formattedDate = SimpleDateFormat("d MMM yyyy").format(date)
            tvDate?.text = formattedDate
            Log.v("Exception", e.localizedMessage)
        }

        // Two schedule formats exist. In the newer one each entry has "from" and "to" and the
        // total comes from the report's "minutes". In the older one each entry has "desc" and its
        // own "minutes", which are summed.
        val times = data["times"] as ArrayList<HashMap<String,String>>
        // If "minutes" is missing or not an Int, the cast throws and the total starts at 0, ready
        // for the old-format sum below.
        var totalMinutes: Int = try {
            Log.d("ReportRvAdapter","New times format" )
            data["minutes"] as Int
        }catch(e:Exception){
            Log.d("ReportRvAdapter","Old times format" )
            0
        }
        (0 until times.size).forEach {
            val showText = inflater.inflate(R.layout.view_schedule_item, null)
            try{
                Log.d("ReportRvAdapter","New times format" )
                // A missing "from" or "to" makes the String cast throw, which switches this entry
                // to the old format and adds its minutes to the total.
                showText.findViewById<TextView>(R.id.itemSchedule).text = times[it]["from"] as String + " - " + times[it]["to"] as String
            }catch(e:Exception){
                Log.d("ReportRvAdapter","Old times format" )
                showText.findViewById<TextView>(R.id.itemSchedule).text = times[it]["desc"] as String
                totalMinutes += (times[it] as HashMap<String, Any>)["minutes"] as Int
            }
            lvSchedule?.addView(showText)
        }

        // Example: 135 minutes gives 2 hours and 15 minutes, shown as "2h 15m(s)"; 60 gives "1h";
        // 45 gives " 45m(s)" with a leading space; 0 gives an empty chip.
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60

        var workReported = if (hours >= 1) hours.toString() +"h" else ""
        workReported = if (minutes >= 1) "$workReported $minutes" + "m(s)" else workReported

        chipTime?.text = workReported

        // Client and work are pointers fetched only when not already loaded, so title and subtitle
        // appear asynchronously and stay blank if the fetch fails.
        val client = data["client"] as ParseObject
        val work = data["work"] as ParseObject

        client.fetchIfNeededInBackground(object: GetCallback<ParseObject>{
            override fun done(parseObject: ParseObject?, e: ParseException?) {
                // A link that can't be fetched is left blank.
                if (e != null) return
                tvTitle?.text =  client["name"].toString()
            }
        })

        work.fetchIfNeededInBackground(object: GetCallback<ParseObject>{
            override fun done(parseObject: ParseObject?, e: ParseException?) {
                if (e != null) return
                tvSubTitle?.text =  work["name"].toString()
            }
        })

        tvTask?.text = data["description"].toString()

        val obs = data["observations"].toString()
        // toString on a missing value yields "null", so both that and an empty string leave the
        // observations text untouched.
        if(obs.length > 0 && obs != "null") tvObservations?.text = data["observations"].toString()

        if (tvOperator != null) {

            // The operator shown is the currently logged-in user, not a field read from the
            // report.
            val userName = ParseUser.getCurrentUser()["name"]
            val userSurname = ParseUser.getCurrentUser()["surname"]

            tvOperator?.text =  (userName ?: "").toString() + " " + (userSurname ?: "").toString()
        }

        // The vehicle label falls back from name to plate to brand to a blank. Plate and brand get
        // a leading space that trimStart removes, so a vehicle with no name but a plate shows just
        // the plate.
        if(data["type"].toString() == "vehicle"){
            val vehicle = data["vehicle"] as ParseObject

            vehicle.fetchIfNeededInBackground(object: GetCallback<ParseObject>{
                override fun done(parseObject: ParseObject?, e: ParseException?) {
                    if (e != null) return
                    lyVehicle?.visibility = View.VISIBLE
                    var textVehicle =  vehicle["name"] as String?
                    if (textVehicle == null)
                        textVehicle = (vehicle["plate"] as String?)?.let { " $it" }
                    if (textVehicle == null)
                        textVehicle = (vehicle["brand"] as String?)?.let { " $it" }
                    if (textVehicle == null)
                        textVehicle = " "
                    tvVehicle?.text = textVehicle.trimStart()
                    tvtrips?.text = data["trips"].toString()
                }
            })
        }

        if(data["type"].toString() == "machine"){
            val machine = data["machine"] as ParseObject
            // Both layouts are set before the fetch, so a machine report hides the accessories
            // layout even if the machine name never arrives.
            lyMachine?.visibility = View.VISIBLE
            lyAccessories?.visibility = View.GONE

            machine.fetchIfNeededInBackground(object: GetCallback<ParseObject>{
                override fun done(parseObject: ParseObject?, e: ParseException?) {
                    if (e != null) return
                    tvMachine?.text =  machine["name"] as String
                }
            })
        }

        try {
            // A missing field makes the cast throw and falls through to the catch, which shows the
            // same empty-state texts as an empty list.
            val accessories = data["accessories"] as ArrayList<*>

            if (accessories.size > 0){
                gChipsBis?.visibility = View.VISIBLE
                gChips?.visibility = View.VISIBLE
                for (i in 0 until accessories.size) {
                    (accessories[i] as ParseObject).fetchIfNeededInBackground(object : GetCallback<ParseObject> {
                        override fun done(parseObject: ParseObject?, e: ParseException?) {
                            if (e != null) return
                            // Non-machine reports put their chips in gChipsBis and machine reports
                            // in gChips.
                            createChip(accessories[i] as ParseObject, data["type"].toString() != "machine")
                        }
                    })
                }
            }else{
                tvAccessoriesBis?.visibility = View.VISIBLE
                tvAccessories?.visibility = View.VISIBLE
                gChipsBis?.visibility = View.GONE
                gChips?.visibility = View.GONE
            }
        }catch (e : Exception){
            tvAccessoriesBis?.visibility = View.VISIBLE
            tvAccessories?.visibility = View.VISIBLE
            gChipsBis?.visibility = View.GONE
            gChips?.visibility = View.GONE
        }

        try {
            lyImage?.visibility = View.VISIBLE
            // A missing "image" field makes the cast throw, and the image block is hidden. The
            // spinner is hidden as soon as the load starts, not when it finishes.
            val image: ParseFile = data["image"] as ParseFile
            Glide.with(this)
                    .load(image.url)
                    .into(ivImage!!)
            loadingSpinner?.visibility = View.GONE
        } catch (e: Exception) {
            lyImage?.visibility = View.GONE
        }

        try {
            // Each file in "images" is loaded as a bitmap and added to the grid as it arrives.
            // Arrival order sets grid order, and the first arrival shows lyImage again even if the
            // single-image step hid it.
            val images = data["images"] as ArrayList<ParseFile>
            for (image in images) {

                val imageUrl = URL(image.url)
                Glide.with(this).asBitmap().load(imageUrl).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        Log.d("HEEEY","Image loaded!")
                        lyImage?.visibility = View.VISIBLE
                        mListBitmap.add(resource)
                        adapter.notifyDataSetChanged()
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
            }
            loadingSpinner?.visibility = View.GONE
        }catch (e: Exception) {
            e.printStackTrace()
            Log.d("HEEEY","Images ERROR")
        }

        check = true

    }

    /**
     * All floating button behaviour lives in the controller; these handlers only forward clicks.
     */
    private fun setListeners() {

        fabMain?.setOnClickListener {
            controller.fabMenuController()
        }
        fabSub1?.setOnClickListener {
            controller.onSub1Click()
        }

        fabSub2?.setOnClickListener {
            controller.onSub2Click()
        }
    }

    /**
     * Expands the floating menu: the main button turns into a cancel button and both sub buttons
     * appear.
     */
    fun showFABMenu(){
        fabMain?.text = resources.getString(R.string.cancel)
        fabMain?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,R.drawable.close),null,null,null)
        fabSub1?.visibility = View.VISIBLE
        fabSub2?.visibility = View.VISIBLE
    }

    /**
     * Wrapped in runOnUiThread so it can be called off the main thread. It restores the main
     * button to its send state, hides the sub buttons and makes the main button clickable again.
     */
    fun hideFABMenu(){
        runOnUiThread{
            fabMain?.text = resources.getString(R.string.send_report)
            fabMain?.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,R.drawable.check),null,null,null)
            fabSub1?.visibility = View.GONE
            fabSub2?.visibility = View.GONE
            fabMain?.isClickable = true
        }

    }

    /**
     * Adds one non-interactive chip labelled with the accessory's name; bis chooses gChipsBis over
     * gChips.
     */
    private fun createChip(item: ParseObject, bis:Boolean) {
        val chip = Chip(mInstance)

        // getDimension already returns pixels.
        val padding = mInstance.resources.getDimension(R.dimen.general_all_half).toInt()

        chip.setPadding(padding,0,padding,0)
        chip.text = item["name"] as String
        if (bis)gChipsBis?.addView(chip)
        else gChips?.addView(chip)
    }
}
