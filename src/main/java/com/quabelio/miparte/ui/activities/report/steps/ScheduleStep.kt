/*
 * Drives one step of a vertical stepper form where the user picks a report date, adds one or more
 * time ranges and chooses a client's work. The date, the range chips and the work chip live in the
 * inflated layout, while parallel fields keep the range data (json, minutes) and the chosen client
 * and work names (chipData). Every change runs checkData, which marks the step completed only when
 * all three parts are filled. In edit mode, a stored report from AppCtrl fills these views first.
 * getData later turns the views and fields into a flat map and passes the range array to AppCtrl.
 */
package com.quabelio.miparte.ui.activities.report.steps

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import butterknife.BindView

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.setPeekHeight
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.quabelio.miparte.R
import com.quabelio.miparte.adapters.WorkLvAdapter
import com.quabelio.miparte.general.AppCtrl
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.gson.Gson
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseObject

import ernestoyaquello.com.verticalstepperform.Step

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

/**
 * A step for a new report, or, with isEditing true, for the report at position index in
 * AppCtrl.instance.mListReports. mInstance is the Activity used for dialogs, resources and the
 * window manager.
 */
@SuppressLint("Registered")
class ScheduleStep
@SuppressLint("InflateParams,SetTextI18n")
constructor(title: String, isEditing: Boolean, index: Int, mInstance: Activity) : Step<String>(title) {

    // Starts a new report: not editing, with index -1, which populateIfEditing never reads on this
    // path.
    constructor(title: String, mInstance: Activity) : this(title, false, -1, mInstance)

    private var mDateDialog: DatePickerDialog? = null
    private var mTimeStartDialog: TimePickerDialog? = null
    private var mTimeEndDialog: TimePickerDialog? = null
    // One {"from","to"} object per time range, in the same order as the chips in gChips.
    private var json: JSONArray? = null
    private var mInstance = mInstance
    private var scheduleStepContent: View? = null
    // Holds "title" (the client name) and "subTitle" (the work name), filled by the bottom sheet
    // or by the fetches in edit mode, and read by getData.
    private var chipData = HashMap<String , String>()
    // The range being built, normally in "HH:mm" form, written by the time pickers or by
    // populateIfEditing, then read by checkHour, createJson and createChip.
    private var mFrom: String? = null
    private var mTo: String? = null
    private var listViewValues: ArrayList<View>? = null
    // Duration in minutes of each range, index-aligned with json and the chips, so removing a chip
    // must remove the same index from both lists.
    private var minutes: ArrayList<Long> = ArrayList()
    private var index = index
    private var isEditing = isEditing
    private val gson: Gson = Gson()


    // These view fields are set by findViewById in initialize, so they stay null until
    // createStepContentLayout has run.
    @BindView(R.id.tvDate)
    @JvmField var tvDate: TextView? = null

    @BindView(R.id.gChips)
    @JvmField var gChips: ChipGroup? = null

    @BindView(R.id.btnAddHour)
    @JvmField var btnAddHour: Button? = null

    @BindView(R.id.btnAddWork)
    @JvmField var btnAddWork: Button? = null

    @BindView(R.id.chipWork)
    @JvmField var chipWork: Chip? = null


    /*OVERRIDES*/
    override fun restoreStepData(data: String) {}

    // The step's real data lives in the views and fields and is read through getData, so the
    // stepper's string data stays empty.
    override fun getStepData(): String {
        return ""
    }

    public override fun getStepDataAsHumanReadableString(): String? {
        return null
    }

    @SuppressLint("InflateParams,SetTextI18n")
    override fun createStepContentLayout(): View? {
        // The view is inflated with no parent, and the stepper attaches the returned view itself.
        this.scheduleStepContent = LayoutInflater.from(context).inflate(R.layout.step_schedule, null, false)
        initialize()

        return scheduleStepContent
    }

    private fun initialize() {
        tvDate = this.scheduleStepContent!!.findViewById(R.id.tvDate)
        gChips = this.scheduleStepContent!!.findViewById(R.id.gChips)
        btnAddHour= this.scheduleStepContent!!.findViewById(R.id.btnAddHour)
        btnAddWork= this.scheduleStepContent!!.findViewById(R.id.btnAddWork)
        chipWork = this.scheduleStepContent!!.findViewById(R.id.chipWork)
        // Each layout creation starts with an empty range array, but minutes is not reset here.
        json = JSONArray()
        listViewValues = ArrayList()

        // Must run before populate, because setListeners makes the date tap call
        // mDateDialog!!.show().
        setDateStartField()

        populate()
    }

    private fun populate() {
        tintViewDrawable(this.scheduleStepContent!!.findViewById(R.id.btnAddHour))
        tintViewDrawable(this.scheduleStepContent!!.findViewById(R.id.btnAddWork))

        // A new report starts on today's date, formatted like "5 Mar 2024" by the pattern "d MMM
        // yyyy".
        if(!isEditing){
            val date = Calendar.getInstance().time
            val sdf = SimpleDateFormat("d MMM yyyy")
            val reportedDate = sdf.format(date)
            tvDate?.text = reportedDate
        }else{
            populateIfEditing()
        }
        setListeners()
    }

    private fun populateIfEditing() {

        // Expects index to be a valid position in mListReports; the -1 default is used only when
        // not editing.
        val report = AppCtrl.instance.mListReports[index]
        //Date
        try {
            // Stored dates come as "yyyy-MM-dd" in the newer form; a parse failure falls back to
            // the "dd/MM/yyyy" form in the catch block.
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val date = sdf.parse("${report["date"]}")
            sdf.applyPattern("d MMM yyyy")
            tvDate?.text = "${sdf.format(date!!)}"

        } catch (exception: Exception) {
            // If this second pattern also fails, the exception is not caught here.
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            val date = sdf.parse("${report["date"]}")
            sdf.applyPattern("d MMM yyyy")
            tvDate?.text = "${sdf.format(date!!)}"
            Log.v("Exception", exception.localizedMessage)
        }

        //Times
        val list=report.get("times") as ArrayList<HashMap<String, Any>>

        // Each stored range goes through the same createJson/createChip path as a range added by
        // hand, so json, minutes and the chips stay aligned.
        for (i in list){
            try{
                Log.d("ScheduleStep","New times format")
                mFrom = i["from"] as String
                mTo = i["to"] as String
            } catch (exception: Exception) {
                Log.d("ScheduleStep","Old times format")
                // Older reports store hour and minute numbers, and the string is built without
                // padding, so hour 9 and minute 5 give "9:5" rather than "09:05".
                val map: HashMap<String, Int> = i["from"] as HashMap<String, Int>
                val mapTo: HashMap<String, Int> = i["to"] as HashMap<String, Int>
                mFrom = "${map["hour"]}:${map["minute"]}"
                mTo = "${mapTo["hour"]}:${mapTo["minute"]}"
            }

            createJson()
            createChip()
        }

        //Work
        chipWork?.visibility = View.VISIBLE
        // The work chip is shown before the fetch completes, and the failure branch below reverts
        // this.
        btnAddWork?.visibility = View.GONE
        val work = report["work"] as ParseObject
        val client=report["client"] as ParseObject
        // Both fetches complete asynchronously in either order. Each re-runs checkData so
        // completion reflects whichever data has arrived.
        // A failed fetch sets nothing, and the work is chosen again with the add button.
        client.fetchIfNeededInBackground(GetCallback<ParseObject> { _, e ->
            if (e == null) chipData["title"] = "${client.get("name")}"
            // Runs even when the fetch fails, so completion reflects whatever data is present.
            checkData()
        })
        // The chip text is set only when the fetch succeeds, so a failed fetch leaves the chip
        // empty and checkData reports the step incomplete.
        work.fetchIfNeededInBackground(GetCallback<ParseObject> { _, e ->
            if (e == null) {
                chipWork?.visibility=View.VISIBLE
                chipWork?.text = "${work["name"]}"
                chipData["subTitle"] = "${work["name"]}"
            } else {
                chipWork?.visibility = View.GONE
                btnAddWork?.visibility = View.VISIBLE
            }
            checkData()
        })
    }

    private fun setListeners() {

        tvDate?.setOnClickListener { view ->
            Log.d("ScheduleStep.java", "etDate.OnClick();")
            // mDateDialog was created in setDateStartField during initialize.
            mDateDialog!!.show()
        }

        // Clearing the chip text is what makes checkData report the step incomplete; the old names
        // stay in chipData until a new work is picked.
        chipWork?.setOnCloseIconClickListener { view ->
            chipWork?.text = ""
            chipWork?.visibility = View.GONE
            btnAddWork?.visibility = View.VISIBLE
            checkData()
        }

        btnAddHour?.setOnClickListener { v ->
            showDialog()
        }
        btnAddWork?.setOnClickListener { view ->
            showBottomSheet()
        }
    }


    /*SHOW DIALOGS*/
    private fun showDialog(){
        // Each tap builds a fresh dialog, so its From/To fields start empty.
        val dialog = MaterialDialog(mInstance)
                .title(R.string.dialog_header)
                .customView(R.layout.dialog_time)
        dialog.show()
        // The custom view is wired after show, and its listeners are bound to this dialog
        // instance.
        setDialogListeners(dialog.getCustomView(), dialog)
    }

    @SuppressLint("SetTextI18n")
    private fun setDialogListeners(customView: View, dialog: MaterialDialog) {
        val tvFrom = customView.findViewById<TextView>(R.id.tvFromPicker)
        val tvTo = customView.findViewById<TextView>(R.id.tvToPicker)
        val btnContinue = customView.findViewById<TextView>(R.id.btnContinue)
        val btnCancel = customView.findViewById<TextView>(R.id.btnCancel)
        val tvError = customView.findViewById<TextView>(R.id.tvError)

        // Continue stays disabled and dimmed until both times are set and the end is later than
        // the start.
        btnContinue.isEnabled = false
        btnContinue.alpha = 0.5f

        // Replaces the shared picker fields with pickers that write into this dialog's text views.
        setTimeStartField(tvFrom)
        setTimeEndField(tvTo)

        tvFrom.setOnClickListener { view ->
            mTimeStartDialog?.show()
        }

        tvTo.setOnClickListener { view ->
            mTimeEndDialog?.show()
        }
        tvFrom.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Short-circuiting means checkHour runs only once both fields show a time, so
                // mFrom and mTo are set by then.
                btnContinue.isEnabled = tvFrom.text.isNotEmpty() && tvTo.text.isNotEmpty() && checkHour(tvError)
                btnContinue.alpha = if(btnContinue.isEnabled) 1f else 0.5f
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        tvTo.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                btnContinue.isEnabled = tvFrom.text.isNotEmpty() && tvTo.text.isNotEmpty() && checkHour(tvError)
                btnContinue.alpha = if(btnContinue.isEnabled) 1f else 0.5f
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })



        // Appends the range held in mFrom/mTo as a new json entry, minutes entry and chip, then
        // rechecks completion.
        btnContinue.setOnClickListener { view ->
            createJson()
            createChip()
            checkData()
            dialog.dismiss() //close the dialog
        }
        btnCancel.setOnClickListener { view ->
            dialog.dismiss() //close the dialog
        }
    }
    // Accepts only an end time strictly later than the start on the same day; it shows or hides
    // tvError as a side effect.
    internal fun checkHour(tvError: TextView): Boolean {
        // Reads fixed character positions, so it relies on the zero-padded "HH:mm" strings the
        // time pickers produce.
        val mFromHour = mFrom!!.substring(0, 2).toInt()
        val mToHour = mTo!!.substring(0, 2).toInt()
        val mFromMin = mFrom!!.substring(3, 5).toInt()
        val mToMin = mTo!!.substring(3, 5).toInt()

        // Example: 09:30 to 09:15 has equal hours and 30 is not less than 15, so it returns false;
        // 23:00 to 01:00 fails too, so a range cannot cross midnight.
        if (mFromHour < mToHour) {
            tvError.visibility = View.GONE
            return true
        }else if(mFromHour == mToHour && mFromMin<mToMin){
            tvError.visibility = View.GONE
            return true
        }
        //End time is not after start time
        tvError.visibility = View.VISIBLE
        return false
    }
    // Replaces the button's left drawable with the plus icon and tints every compound drawable
    // with buttonColor.
    private fun tintViewDrawable(view: Button) {
        val d: Drawable? = ContextCompat.getDrawable(mInstance,R.drawable.plus)
        view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
        for(d in view.compoundDrawables) {
            if(d != null) {
                d.setColorFilter(mInstance.resources
                                         .getColor(R.color.buttonColor)
                                         , PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    //Date
    private fun setDateStartField() {
        val calendar = Calendar.getInstance()

        // The picker opens on today's date, even in edit mode, and a pick rewrites tvDate in the
        // "d MMM yyyy" form that getData parses back.
        mDateDialog = DatePickerDialog(
                mInstance,
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    val newDate = Calendar.getInstance()
                    newDate.set(year, monthOfYear, dayOfMonth)
                    val format = SimpleDateFormat("d MMM yyyy")
                    val newFormatedDate = format.format(newDate.time)
                    tvDate?.text = newFormatedDate

                        checkData()

                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH])

        // Future days cannot be chosen.
        mDateDialog!!.datePicker.maxDate = System.currentTimeMillis()

    }

    //Hours
    private fun setTimeStartField(tv: TextView) {
        val calendar = Calendar.getInstance()
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]

        // A 24-hour picker that opens on the current time.
        mTimeStartDialog = TimePickerDialog(
                mInstance,
                TimePickerDialog.OnTimeSetListener { timePicker, h, minute ->
                    val newTime = String.format("%02d:%02d", h, minute)
                    // Two-digit padding gives, for example, 7 and 5 as "07:05", which checkHour's
                    // substring offsets require.
                    mFrom = String.format("%02d:%02d", h, minute)
                    tv.text = newTime

                        // The chip count is unchanged at this point, so this call only refreshes
                        // completion.
                        checkData()

                },
          hour,
          minute,
          true
        )
    }
    private fun setTimeEndField(tv: TextView) {
        val calendar = Calendar.getInstance()
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]

        mTimeEndDialog = TimePickerDialog(
            mInstance,
            TimePickerDialog.OnTimeSetListener { timePicker, h, minute ->
                val newTime = String.format("%02d:%02d", h, minute)
                mTo = String.format("%02d:%02d", h, minute)
                tv.text = newTime

                    checkData()

            },
            hour,
            minute,
            true
        )
    }

    //JSON & Chips
    private fun createJson() {
        // Both times are parsed on the same epoch day, so their difference is the span of the
        // range in milliseconds.
        val format = SimpleDateFormat("HH:mm")
        val dateFrom = format.parse(mFrom)
        val dateTo = format.parse(mTo)
        val difference = dateTo!!.time-dateFrom!!.time
        // Integer division truncates: 08:15 to 10:45 gives 9,000,000 ms, which is 150 minutes.
        val mins = (difference/(1000*60))

        val data = JSONObject()
        data.putOpt("from", mFrom)
        data.putOpt("to", mTo)


        // The minutes entry and the json entry are appended together, so their indexes match the
        // chip that createChip adds next.
        minutes.add(mins)
        json?.put(data)
        Log.d("JSON",json.toString())
    }
    private fun createChip() {
        //Chip Creation
        val chip = Chip(mInstance)

        // getDimension already returns pixels.
        val padding = mInstance.resources.getDimension(R.dimen.general_all_half).toInt()
        // The dimension value is used directly as pixels for the left and right padding.
        chip.setPadding(padding, 0, padding, 0)

        chip.text = "$mFrom - $mTo"
        chip.setCloseIconResource(R.drawable.close)
        chip.isCloseIconEnabled = true
        chip.setOnCloseIconClickListener { v ->
            val index: Int? = gChips?.indexOfChild(chip)
            index?.let { json?.remove(it) }
            index?.let { minutes.removeAt(it) }
            gChips?.removeView(chip)
            checkData()
        }

        // Chips are only appended, which keeps the group order the same as the json and minutes
        // order.
        gChips?.addView(chip)
    }

    //Bottom Sheet
    private fun showBottomSheet(){
        // A full-width bottom sheet that lists the works to choose from.
        val dialog = MaterialDialog(mInstance, BottomSheet(LayoutMode.MATCH_PARENT))
                .customView(R.layout.bottom_sheet_works)

        dialog.show()
        val displayMetrics = DisplayMetrics()
        this.mInstance.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Setting the peek height to the full screen height makes the sheet open fully expanded.
        dialog.setPeekHeight(displayMetrics.heightPixels)
        setBottomSheetListeners(dialog)
    }
    private fun setBottomSheetListeners(dialog: MaterialDialog) {
        val lv = dialog.findViewById<ListView>(R.id.lvWorks)
        val btnClose = dialog.findViewById<ImageButton>(R.id.ibClose)
        val etSearch = dialog.findViewById<EditText>(R.id.etSearch)


        ViewCompat.setNestedScrollingEnabled(lv, true)

        //Lista de HashMap
        val listItems = ArrayList<HashMap<String, String>>()

        val mClients = AppCtrl.instance.mListClients        // Clients List
        val mWorks = AppCtrl.instance.mListWorks            // Works List

        //Fill List
        for(client in mClients){
            // Builds one row per pair of a client and a work whose client has the same name,
            // matching by the name strings.
            for (work in mWorks){
                val clientOfWork = work["client"] as ParseObject
                val name = client["name"] as String
                val companyByWork = clientOfWork["name"] as String
                // If several clients share a name, each of them gets a row for that work.
                if (name == companyByWork) {

                    //HashMap temporal que almacena clave y valor
                    val map = HashMap<String,String>()
                    map["title"] = client["name"] as String
                    map["subTitle"] = work["name"] as String

                    //Se almacena en el listItems
                    listItems.add(map)
                }

            }
        }

        //Se instancia el adaptador con la lista creada (listItems)
        val adapter = WorkLvAdapter(this.mInstance,listItems)
        // The adapter keeps a reference to listItems, and the click handler searches the same
        // list.
        lv.adapter = adapter

        lv.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, itemRootView: View, position: Int, id: Long) {


                chipWork?.visibility = View.VISIBLE

                val tvWork = itemRootView.findViewById<TextView>(R.id.tvWorkSubTitle)
                // The chip shows the work name taken from the tapped row's view.
                chipWork?.text = tvWork.text

                //Para cada HashMap (element) en listItems(mapas)
                for (element in listItems) {
                    //Key specificated, es comparado con el parent de lvWorks; the client too, as
                    // two clients may each have a work of the same name.
                    val key = element["subTitle"]
                    val text = itemRootView.findViewById<TextView>(R.id.tvWorkSubTitle)
                    // Both the work and the client text must match, so a work name shared by two
                    // clients picks the right client; a later matching row overwrites an earlier
                    // one.
                    if (key == text.text && element["title"] == itemRootView.findViewById<TextView>(R.id.tvWorkTitle).text.toString()) {
                        Log.d("onItemClickListener()", "chipData -> " + element["title"] + " // " + element["subTitle"])
                        element["title"]?.let { chipData["title"] = it }
                        element["subTitle"]?.let { chipData["subTitle"] = it }
                    }
                }

                // The add button hides once a work is chosen, and it reappears only when the chip
                // is closed.
                btnAddWork?.visibility = View.GONE

                checkData()



                dialog.dismiss()
            }
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                val text = charSequence.toString()
                // Filtering is left to the adapter's Filter, which runs on every keystroke.
                adapter.filter.filter(text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // Closing without a pick leaves the chip and chipData unchanged.
        btnClose.setOnClickListener { v -> dialog.dismiss() }
    }


    //Verificacion de datos
    private fun checkData() {
        // Each flag includes the previous one, so the combined test below is true only when a
        // date, at least one range chip and a work chip text are all present.
        val hasDates = tvDate!!.text.isNotEmpty()
        val hasTimes = hasDates && gChips!!.childCount > 0
        val hasWork = hasTimes && chipWork!!.text.isNotEmpty()

        if (hasDates && hasTimes &&  hasWork) {
            markAsCompleted(true)
        } else {
            // Marks the step incomplete with an empty error message.
            markAsUncompleted("", true)
        }
    }
    // Returns "date" as "yyyy-MM-dd", "client", "work" and the total "minutes", and hands the json
    // range array to AppCtrl.setTimes. It expects chipData to hold both keys, which a completed
    // step normally guarantees.
    fun getData(): HashMap<String, String> {
        val map = HashMap<String, String>()
        try {
            val sdf = SimpleDateFormat("d MMM yyyy")

            // Parses back the "d MMM yyyy" text that both populate and the date picker write.
            val date = sdf.parse(tvDate!!.text as String)
            sdf.applyPattern("yyyy-MM-dd")

            val sdfDate = sdf.format(date)
            map["date"] = sdfDate
        } catch (exception: ParseException) {
            Log.v("Exception", exception.localizedMessage)
        }

        map["client"] = chipData["title"]!!
        map["work"] = chipData["subTitle"]!!

        //JSON
        AppCtrl.instance.setTimes(json!!)


        //Tiempo total
        var totalTime: Long = 0
        // Sums the minutes of each range, so 150 and 60 give "210".
        for (min in minutes){
            totalTime+=min
        }
        map["minutes"]= "$totalTime"


        return map

    }

    // Applies the same three checks as checkData and ignores stepData, which is always empty.
    override fun isStepDataValid(stepData: String): IsDataValid? {
        val hasDates = this.tvDate!!.text.isNotEmpty()
        val hasTimes = hasDates && this.gChips!!.childCount > 0
        val hasWork = hasTimes && this.chipWork!!.text.isNotEmpty()
        return IsDataValid(hasDates && hasTimes && hasWork, "")
    }

    // The stepper lifecycle callbacks need no extra work, because completion is driven directly by
    // checkData.
    @SuppressLint("InflateParams")
    override fun onStepMarkedAsCompleted(animated: Boolean) {}
    override fun onStepMarkedAsUncompleted(animated: Boolean) {}
    override fun onStepOpened(animated: Boolean) {}
    override fun onStepClosed(animated: Boolean) {}

}
