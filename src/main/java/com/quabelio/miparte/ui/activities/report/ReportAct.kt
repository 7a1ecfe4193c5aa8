/*
 * Lets the user fill in a multi-step work report and save it as a Parse "Report" object, either a
 * new one or an update of an entry in the shared report list. The model comes in as JSON under the
 * intent extra "model", and the steps shown depend on its type and editing flag. When the form is
 * completed, createPush copies the step data into the object. It also takes clients, works,
 * vehicles, machines, accessories and image files from the lists held by AppCtrl. pushOrSaveReport
 * then saves the object in the background; on success it broadcasts to MainAct's receiver and
 * finishes, and on failure saveFailed puts the taken photos back.
 */
package com.quabelio.miparte.ui.activities.report

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import butterknife.BindView

import com.quabelio.miparte.R
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.parse.ParseErrorHandler
import com.quabelio.miparte.ui.activities.BaseAct
import com.quabelio.miparte.ui.activities.main.MainAct
import com.quabelio.miparte.ui.activities.report.steps.InfoStep
import com.quabelio.miparte.ui.activities.report.steps.MachineStep
import com.quabelio.miparte.ui.activities.report.steps.ScheduleStep
import com.quabelio.miparte.ui.activities.report.steps.TaskStep
import com.quabelio.miparte.ui.activities.report.steps.VehicleStep
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.SaveCallback
import com.zhihu.matisse.Matisse

import ernestoyaquello.com.verticalstepperform.VerticalStepperFormView
import ernestoyaquello.com.verticalstepperform.listener.StepperFormListener

import kotlin.jvm.JvmField

import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class ReportAct : BaseAct(), StepperFormListener {

    companion object {
        /**
         * Serializes the model with Gson under the "model" extra, which getIntentData decodes back
         * into a ReportActMdl, so both sides must use the same key and class.
         */
        fun navigate(activity: AppCompatActivity, model: ReportActMdl = ReportActMdl("default")) {
            val navigate = Intent(activity, ReportAct::class.java)
            val gson = Gson()
            navigate.putExtra("model", gson.toJson(model))
            activity.startActivity(navigate)
        }

        private val DEBUG_TAG = ReportAct::class.java.simpleName

    }

    /**
     * The first read must come after initialize() has assigned baseController; lazy keeps the
     * result of that first cast for later reads.
     */
    private val controller: ReportActCtrl by lazy {
        baseController as ReportActCtrl
    }

    /**
     * Nullable and filled by view binding, so every use goes through a safe call.
     */
    @BindView(R.id.mpbLoading)
    @JvmField
    var mpbLoading: MaterialProgressBar? = null

    @BindView(R.id.stepper_form)
    @JvmField
    var stepperForm: VerticalStepperFormView? = null

    /**
     * All five steps are assigned in populate for every model, even though the form and createPush
     * use the vehicle and machine steps only for their own types.
     */
    private lateinit var scheduleStep: ScheduleStep
    private lateinit var vehicleStep: VehicleStep
    private lateinit var machineStep: MachineStep
    private lateinit var taskStep: TaskStep
    private lateinit var infoStep: InfoStep

    /**
     * Assigned only when the intent carries "model"; initialize() reads it next, so the activity
     * must be started with that extra, as navigate does.
     */
    private lateinit var model : ReportActMdl

    /**
     * onActivityResult passes picker results to infoStep only when they arrive with this request
     * code.
     */
    var REQUEST_CODE_CHOOSE = 666

    /**
     * Compared against the request code in onRequestPermissionsResult to choose which toast to
     * show.
     */
    private val CAMERA_PERMISSION_CODE = 100
    private val STORAGE_PERMISSION_CODE = 101

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        super.initialize(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.close)
        toolbar.navigationIcon?.setColorFilter(
            resources.getColor(R.color.black),
            PorterDuff.Mode.SRC_ATOP
        )

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Order matters: the model must be decoded before initialize() and populate() read it, and
        // the steps exist only after populate().
        getIntentData()
        initialize()
        populate()
        setListeners()
    }

    private fun getIntentData() {
        if (intent.hasExtra("model")) {
            val bundle = this.intent.extras
            val gson = Gson()
            // Kotson's reified fromJson infers ReportActMdl from the property type; the !! throws
            // if the extra is present but holds no string.
            model = gson.fromJson(bundle?.getString("model")!!)
        }
    }


    private fun initialize() {
        baseController = ReportActCtrl(this, model)
    }

    private fun populate() {
        // Steps of an existing report are built with its editing flag and list index
        if (model.isEditing) {
            scheduleStep = ScheduleStep(
                getString(R.string.schedule_title),
                model.isEditing,
                model.index,
                this
            )
            vehicleStep = VehicleStep(
                getString(R.string.vehicle_step),
                model.isEditing,
                model.index,
                this
            )
            machineStep = MachineStep(
                getString(R.string.machine_step),
                model.isEditing,
                model.index,
                this
            )
            // A "machine" report titles its task step with task_step; every other type uses
            // taskBis_step. The type is passed on as well.
            taskStep = if (model.type != "machine") TaskStep(
                getString(R.string.taskBis_step),
                model.isEditing,
                model.index,
                this,
                model.type
            ) else TaskStep(
                getString(R.string.task_step),
                model.isEditing,
                model.index,
                this,
                model.type
            )
            infoStep = InfoStep(
                getString(R.string.info_step),
                model.isEditing,
                model.index,
                this
            )
        } else {
            scheduleStep = ScheduleStep(getString(R.string.schedule_title), this)
            vehicleStep = VehicleStep(getString(R.string.vehicle_step), this)
            machineStep = MachineStep(getString(R.string.machine_step), this)
            taskStep = if (model.type != "machine") TaskStep(
                getString(R.string.taskBis_step),
                this,
                model.type
            ) else TaskStep(
                getString(R.string.task_step),
                this,
                model.type
            )
            infoStep = InfoStep(getString(R.string.info_step), this)
        }

        // The type picks the step sequence: "vehicle" shows schedule, vehicle, task and info;
        // "machine" shows schedule, machine, task and info; "worker" shows schedule, task and
        // info. Any other type leaves the form without steps. Steps must be done in order, there
        // is no confirmation step, and the last button reads save_report.
        when (model.type){
            "vehicle" ->stepperForm?.setup(this, scheduleStep, vehicleStep, taskStep,infoStep)?.allowNonLinearNavigation(false)?.displayBottomNavigation(false)?.stepNextButtonText(getString(R.string.continue_button))?.includeConfirmationStep(false)?.lastStepNextButtonText(getString(R.string.save_report))?.init()
            "machine" ->stepperForm?.setup(this, scheduleStep, machineStep, taskStep,infoStep)?.allowNonLinearNavigation(false)?.displayBottomNavigation(false)?.stepNextButtonText(getString(R.string.continue_button))?.includeConfirmationStep(false)?.lastStepNextButtonText(getString(R.string.save_report))?.init()
            "worker" ->stepperForm?.setup(this, scheduleStep, taskStep,infoStep)?.allowNonLinearNavigation(false)?.displayBottomNavigation(false)?.stepNextButtonText(getString(R.string.continue_button))?.includeConfirmationStep(false)?.lastStepNextButtonText(getString(R.string.save_report))?.init()

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.close, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The close icon in the toolbar finishes the activity without saving anything.
            android.R.id.home -> {
                finish()
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }



    /**
     * The stepper calls this when the user presses the last step's button.
     */
    override fun onCompletedForm() {
        pushOrSaveReport()
    }

    private fun pushOrSaveReport(){
        // The bar stays visible until a successful save finishes the activity; a failure hides it.
        mpbLoading?.visibility = View.VISIBLE
        // An edit fetches the stored report again by its objectId, then overwrites its fields with
        // createPush before saving.
        if(model.isEditing) {
            // model.index must be a valid position in mListReports, or this lookup throws.
            val objectReport = AppCtrl.instance.mListReports[model.index];
            var query = ParseQuery.getQuery<ParseObject>("Report")
            query.getInBackground(objectReport.objectId, object: GetCallback<ParseObject> {
                public override fun done(entity: ParseObject?, e: ParseException?) {
                    if (e == null) {
                        // A null exception means the fetch succeeded, so entity is expected to be
                        // non-null here.
                        var item = createPush(entity!!)
                        item.saveInBackground(SaveCallback {
                            if (it != null) {
                                Log.d("onCompletedForm();", "Item not saved() ERROOOOOOOR")
                                // Passing the item lets saveFailed return the photos that
                                // createPush took from the shared list.
                                saveFailed(it, item)
                            }else{
                                Log.d("onCompletedForm();", "Item saved() YEEEEEEEEEEAH")
                                // fetchIfNeeded loads a listed report's data only when it is not
                                // already available locally.
                                for (report in AppCtrl.instance.mListReports) {
                                    report.fetchIfNeeded<ParseObject>()
                                }

                                // Notify MainAct's receiver
                                val sendBroadcastIntent = Intent()
                                sendBroadcastIntent.action = MainAct.ReportEventReceiver.ACTION
                                // The edit path sends the same "CREATE" value as a new report but
                                // adds no reportID.
                                sendBroadcastIntent.putExtra("dataToPass", "CREATE")
                                sendBroadcast(sendBroadcastIntent)

                                finish()
                            }
                        })
                    } else {
                        // The fetch failed before createPush ran, so no photos were taken and
                        // there is nothing to put back.
                        saveFailed(e, null)
                    }
                }
            })

        } else{
            var item = createPush(ParseObject("Report"))
            item.saveInBackground(SaveCallback {
                if (it != null) {
                    Log.d("onCompletedForm();", "Item not saved() ERROOOOOOOR")
                    saveFailed(it, item)
                }else{
                    Log.d("onCompletedForm();", "Item saved() YEEEEEEEEEEAH")

                    // Notify MainAct's receiver
                    val sendBroadcastIntent = Intent()
                    sendBroadcastIntent.action = MainAct.ReportEventReceiver.ACTION
                    sendBroadcastIntent.putExtra("dataToPass", "CREATE")
                    // objectId is read inside the success callback, where the save has completed.
                    sendBroadcastIntent.putExtra("reportID", item.objectId)
                    sendBroadcast(sendBroadcastIntent)

                    finish()
                }
            })
        }
    }

    /**
     * A failed fetch or save hides the bar and tells the user why. The photos createPush took off
     * the shared list go back to it, so saving again keeps them.
     */
    private fun saveFailed(e: ParseException, item: ParseObject?) {
        mpbLoading?.visibility = View.GONE
        ParseErrorHandler.handleParseError(e, this)
        item?.getList<ParseFile>("images")?.let { AppCtrl.instance.mListFileImages.addAll(it) }
    }

    /**
     * Fills the given object from the step maps and AppCtrl's lists and returns that same object.
     * The client is the first one whose name equals the schedule's "client" value, and the work
     * must match both name and that client. If no match is found, the !! puts below throw.
     * Example: client names [A, B] with "client" = "B" picks index 1.
     */
    fun createPush(entity: ParseObject): ParseObject {
        val mapSchedule = scheduleStep.getData()
        val mapTask = taskStep.getData()
        val mapInfo = infoStep.getData()

        val mListClients = AppCtrl.instance.mListClients
        var client: ParseObject? = null
        for (c in mListClients.indices) {
            if (mapSchedule["client"] == mListClients[c].get("name") as String) {
                client = mListClients[c]
                break
            }
        }

        val mListWorks = AppCtrl.instance.mListWorks
        var work: ParseObject? = null
        for (c in mListWorks.indices) {
            // The work must belong to the client found above: two clients may each have a work
            // of the same name.
            if (mapSchedule["work"] == mListWorks[c].get("name") && mListWorks[c].getParseObject("client")?.objectId == client?.objectId) {
                work = mListWorks[c]
                break
            }
        }

        // The times come from AppCtrl.
        entity.put("times", AppCtrl.instance.getTimes())
        entity.put("client", client!!)
        entity.put("work", work!!)
        entity.put("description", mapTask["task"].toString())
        entity.put("observations", mapInfo["info"].toString())
        entity.put("sended", false)
        entity.put("type", model.type!!)
        // "minutes" is stored as text in the step map and parsed here; non-numeric text throws
        // NumberFormatException.
        entity.put("minutes", mapSchedule["minutes"]!!.toInt())
        entity.put("user", ParseUser.getCurrentUser())

        // The copy is stored, so clearing the shared list on the next lines leaves the report's
        // image list intact.
        val images = ArrayList<ParseFile>(AppCtrl.instance.mListFileImages)
        Log.d("createPush()", "Image count -> ${images.size}")
        entity.put("images", images)
        AppCtrl.instance.mListFileImages.clear()

        entity.put("isBanned", false)
        entity.put("date", mapSchedule["date"].toString())

        if (model.type == "vehicle"){
            val mapVehicle = vehicleStep.getData()
            // "vehicleIndex" holds a position in mListVehicles as text; for example, "2" selects
            // the third vehicle.
            val vehicle = AppCtrl.instance.mListVehicles[mapVehicle["vehicleIndex"]!!.toInt()]
            entity.put("vehicle",vehicle)
            val trips = mapVehicle["trips"]!!.toInt()
            entity.put("trips",trips)
        }

        if (model.type == "machine"){
            val mapMachine = machineStep.getData()
            val machine = AppCtrl.instance.mListMachines[mapMachine["machineIndex"]!!.toInt()]
            entity.put("machine",machine)
            var gson = Gson()
            // "accessoryIndex" is a JSON array of positions in mListAccesories; for example,
            // "[0,3]" adds the first and fourth accessories.
            val listAccessoryIndex: ArrayList<Int> = gson.fromJson(mapMachine["accessoryIndex"]!!)
            var accessories = ArrayList<ParseObject>()
            for (c in listAccessoryIndex.indices){
                accessories.add(AppCtrl.instance.mListAccesories[listAccessoryIndex[c]])
            }
            entity.put("accessories",accessories)
        }

        // Reports of any type other than "machine" take their accessories from the task step, so
        // exactly one of these two blocks sets "accessories".
        if (model.type != "machine"){
            val mapTask = taskStep.getData()
            var gson = Gson()
            val listAccessoryIndex: ArrayList<Int> = gson.fromJson(mapTask["accessoryIndex"]!!)
            var accessories = ArrayList<ParseObject>()
            for (c in listAccessoryIndex.indices){
                accessories.add(AppCtrl.instance.mListAccesories[listAccessoryIndex[c]])
            }
            entity.put("accessories",accessories)
        }

        return entity
    }

    /**
     * Cancelling the form takes no action; the toolbar close item is what leaves the screen.
     */
    override fun onCancelledForm() {

    }

    private fun setListeners() {
    }

    /**
     * Matisse.obtainResult reads the selected items' URIs from the result intent, and infoStep
     * receives them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            val mSelected = Matisse.obtainResult(data)
            infoStep.setImage(mSelected)
        }
    }

    /**
     * The result only shows a toast. Just the first grant result is checked, and an empty result
     * array counts as denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if(requestCode == CAMERA_PERMISSION_CODE){
            if(grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                Toast.makeText(this,"Camera Permission Granted", Toast.LENGTH_SHORT).show()
            }else{
                Toast.makeText(this,"Camera Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }else if(requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "Storage Permission Granted", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Storage Permission Denied", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
