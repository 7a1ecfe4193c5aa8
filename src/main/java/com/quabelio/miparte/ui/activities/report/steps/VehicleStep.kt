/*
 * Runs one step of a vertical stepper form, where the user picks a vehicle and enters a trip count
 * for a report. The vehicle is chosen from a bottom sheet listing AppCtrl.instance.mListVehicles
 * and shown in a chip, and its position in that list is kept in vehicleIndex. In edit mode, the
 * fields are filled from AppCtrl.instance.mListReports[index] before any listeners are attached.
 * After that, each change to the trips text or the chip calls checkData, which marks the step
 * completed or not. The results are read through getData, because the stepper's own data hooks
 * return empty values.
 */
package com.quabelio.miparte.ui.activities.report.steps

import android.app.Activity
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextUtils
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
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat

import butterknife.BindView

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.setPeekHeight
import com.afollestad.materialdialogs.customview.customView
import com.quabelio.miparte.R
import com.quabelio.miparte.adapters.VehicleLvAdapter
import com.quabelio.miparte.general.AppCtrl
import com.google.android.material.chip.Chip
import com.google.gson.Gson
import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseObject

import ernestoyaquello.com.verticalstepperform.Step

import kotlin.jvm.JvmField

class VehicleStep(title: String, private val mInstance: Activity
) : Step<String>(title) {

    private var listViewValues = ArrayList<View>()
    /**
     * Position in AppCtrl.instance.mListVehicles of the chosen vehicle. It starts at 0, so getData
     * reports "0" until a vehicle is matched.
     */
    private var vehicleIndex = 0
    private lateinit var vehicleStepContent: View
    /**
     * Position of the report in AppCtrl.instance.mListReports. It stays -1 unless the editing
     * constructor sets it.
     */
    private var index = -1
    private val gson = Gson()
    private var isEditing = false

    @BindView(R.id.etTrips)
    @JvmField
    var etTrips: EditText? = null

    @BindView(R.id.btnAddVehicle)
    @JvmField
    var btnAddVehicle: Button? = null

    @BindView(R.id.chipVehicle)
    @JvmField
    var chipVehicle: Chip? = null

    /**
     * When isEditing is true, index must be a valid position in mListReports, because
     * populateIfEditing reads that position directly.
     */
    constructor(title: String, isEditing: Boolean, index: Int, mInstance: Activity): this(title, mInstance) {
        this.isEditing = isEditing
        this.index = index
    }

    override fun createStepContentLayout(): View {
        // initialize reads from vehicleStepContent, so it must run after this assignment;
        // otherwise the lateinit field would throw.
        vehicleStepContent = LayoutInflater.from(context).inflate(R.layout.step_vehicle, null, false)

        initialize()
        return vehicleStepContent
    }

    private fun initialize() {
        etTrips = vehicleStepContent.findViewById(R.id.etTrips)
        btnAddVehicle = vehicleStepContent.findViewById(R.id.btnAddVehicle)
        chipVehicle = vehicleStepContent.findViewById(R.id.chipVehicle)
        listViewValues = ArrayList()
        populate()
    }

    private fun populate() {

        // Listeners are attached later, in setListeners, so this default and the edit-mode values
        // do not trigger checkData.
        etTrips?.setText("1", TextView.BufferType.EDITABLE)

        val view = vehicleStepContent.findViewById<Button>(R.id.btnAddVehicle)
        tintViewDrawable(view)


        if(isEditing){
            populateIfEditing()
        }

        setListeners()
    }

    /**
     * report["vehicle"] must hold a ParseObject, or the cast throws.
     */
    private fun populateIfEditing() {
        var report =  AppCtrl.instance.mListReports[index]
        var vehicle = report["vehicle"] as ParseObject
        // The chip is filled only when the background fetch finishes, so it can appear after the
        // step is already shown.
        vehicle.fetchIfNeededInBackground<ParseObject>(object : GetCallback<ParseObject> {
            override fun done(obj: ParseObject?, e: ParseException?) {
                // A vehicle that can't be fetched is chosen again with the add button.
                if (e != null) {
                    btnAddVehicle?.visibility = View.VISIBLE
                    return
                }
                chipVehicle?.visibility = View.VISIBLE
                // The chip text is the name followed directly by the bold plate, with no space:
                // name "Van" and plate "ABC" give "Van" then bold "ABC".
                val plate: String = vehicle["plate"] as String? ?: ""
                val html = HtmlCompat.fromHtml("<b>$plate</b>", HtmlCompat.FROM_HTML_MODE_LEGACY)

                chipVehicle?.let { chipVehicle?.text = TextUtils.concat(vehicle["name"] as String? ?: "", html) }
            }
        })


        // Matching uses objectId alone, so it does not wait for the fetch. If several vehicles
        // match, the loop keeps the last one.
        for(i in 0 until AppCtrl.instance.mListVehicles.size){
            val item = AppCtrl.instance.mListVehicles[i]
            if (item.objectId == vehicle.objectId) {
                vehicleIndex = i
            }
        }

        // The add button is hidden right away, and the fetch callback shows it again if the fetch
        // fails.
        btnAddVehicle?.visibility = View.GONE
        // A missing "trips" value appears as the text "null", because toString is called on a
        // nullable value.
        etTrips?.setText(report["trips"].toString(), TextView.BufferType.EDITABLE)

    }

    private fun setListeners(){

        btnAddVehicle?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showBottomSheet()
            }

        })

        // Clearing the chip text makes checkData mark the step uncompleted. vehicleIndex keeps its
        // previous value.
        chipVehicle?.setOnCloseIconClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                chipVehicle?.text = ""
                chipVehicle?.visibility = View.GONE
                btnAddVehicle?.visibility = View.VISIBLE
                checkData()
            }
        })

        etTrips?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkData()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

    }

    /**
     * Replaces the button's left drawable with the plus icon, then tints each non-null compound
     * drawable with buttonColor using SRC_ATOP.
     */
    private fun tintViewDrawable(view: Button) {
        view.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mInstance, R.drawable.plus), null, null, null )
        for (drawable in view.compoundDrawables) {
            if (drawable != null){
                drawable.setColorFilter(mInstance.resources.getColor(R.color.buttonColor), PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    private fun showBottomSheet(){

        val dialog = MaterialDialog(mInstance, BottomSheet(LayoutMode.MATCH_PARENT)).show {
            customView(R.layout.bottom_sheet_works)
        }
        val displayMetrics = DisplayMetrics()
        val windowManager = mInstance.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The peek height is set to the full display height, so the sheet opens fully expanded
        // instead of half-way.
        dialog.setPeekHeight(displayMetrics.heightPixels)


        // Bottom Sheet
        setBottomSheetListeners(dialog)


    }

    private fun setBottomSheetListeners(dialog: MaterialDialog){

        // Bottom sheet
        val listView = dialog.findViewById<ListView>(R.id.lvWorks)
        val ibClose = dialog.findViewById<ImageButton>(R.id.ibClose)
        val etSearch = dialog.findViewById<EditText>(R.id.etSearch)
        ViewCompat.setNestedScrollingEnabled(listView, true)

        // The adapter can be filtered, so a clicked position may not match a position in this
        // list. For that reason, the click handler finds vehicleIndex by comparing row text with
        // this unfiltered list.
        val mParseObjectsList = AppCtrl.instance.mListVehicles

        val adapter = VehicleLvAdapter(mInstance, mParseObjectsList)
        listView.adapter = adapter

        //on selected vehicle
        listView.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, v: View, position: Int, id: Long) {

                chipVehicle?.visibility = View.VISIBLE

                val name = v.findViewById<TextView>(R.id.tvVehicleName).text
                val plate = v.findViewById<TextView>(R.id.tvVehicleId).text
                val html = HtmlCompat.fromHtml("<b>" + plate + "</b>", HtmlCompat.FROM_HTML_MODE_LEGACY)

                val brand = v.findViewById<TextView>(R.id.tvVehicleInfo).text

                // Each field from the clicked row becomes null when it is empty. A vehicle matches
                // when each of its fields equals the row text, or is an empty string. For example,
                // a row with name "Truck" and an empty plate matches a vehicle named "Truck" whose
                // plate is null or "". There is no break, so the last match wins.
                for(i in 0 until mParseObjectsList.size){
                    val vehicleName = if(v.findViewById<TextView>(R.id.tvVehicleName).text == "") null else v.findViewById<TextView>(R.id.tvVehicleName).text.toString()
                    val vehiclePlate = if(v.findViewById<TextView>(R.id.tvVehicleId).text == "") null else v.findViewById<TextView>(R.id.tvVehicleId).text.toString()
                    val vehicleBrand = if(v.findViewById<TextView>(R.id.tvVehicleInfo).text == "") null else v.findViewById<TextView>(R.id.tvVehicleInfo).text.toString()
                    val vehicle = mParseObjectsList[i]
                    Log.d("onItemClickListener()", "for..." + vehicle["name"] + " // " + vehicleName)
                    if ((vehicle["name"] == vehicleName || vehicle["name"] == "" )&&
                        (vehicle["plate"] == vehiclePlate || vehicle["plate"] == "" ) &&
                        (vehicle["brand"] == vehicleBrand || vehicle["brand"] == "" )) {

                        Log.d("onItemClickListener()", "chipVehicle -> " + vehicle["name"] + " // " + vehicle["plate"])
                        vehicleIndex = i
                    }
                }

                // If there is a plate, the chip shows the name and the bold plate. If not, it
                // shows the name and the brand. If neither exists, it shows the name alone.
                if (plate != ""){
                    chipVehicle?.text = TextUtils.concat(name, " ", html)
                } else if (brand != ""){
                    chipVehicle?.text = "$name $brand"
                } else {
                    chipVehicle?.text = "$name"
                }

                // checkData runs after the chip text is set, so the completion state reflects the
                // new choice.
                btnAddVehicle?.visibility = View.GONE
                checkData()
                dialog.dismiss()
            }
        }

        //----------------
        // SEARCH
        //----------------

        etSearch.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Each keystroke re-filters the adapter with the current search text.
                adapter.filter.filter("$s")

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        ibClose.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * The step is complete only when both the trips text and the chip text are non-empty. The !!
     * calls require initialize to have run first.
     */
    private fun checkData() {

        if (etTrips!!.text.isNotEmpty() && chipVehicle!!.text.isNotEmpty()) {
            markAsCompleted(true)
        } else {
            markAsUncompleted("", true)
        }
    }

    /**
     * Both values come back as strings. For example, vehicleIndex 2 and trips "3" give
     * vehicleIndex="2" and trips="3". The trips text is returned as entered, without checking that
     * it is a number.
     */
    fun getData(): HashMap<String, String> {
        val params = java.util.HashMap<String, String>()
        params["vehicleIndex"] = vehicleIndex.toString()+""
        params["trips"] = etTrips?.text.toString()+""

        return params
    }

    override fun onStepOpened(animated: Boolean) {
    }

    override fun onStepClosed(animated: Boolean) {
    }

    override fun onStepMarkedAsCompleted(animated: Boolean) {
    }

    override fun onStepMarkedAsUncompleted(animated: Boolean) {
    }

    override fun restoreStepData(data: String) {
    }

    /**
     * The stepper's own data string is always empty; the real values are read through getData.
     */
    override fun getStepData(): String {
        return ""
    }

    override fun getStepDataAsHumanReadableString(): String? {
        return null
    }

    /**
     * The stepData argument is ignored. Validity comes from the views, using the same rule as
     * checkData.
     */
    override fun isStepDataValid(stepData: String): IsDataValid {
        return if (etTrips!!.text.isNotEmpty() && chipVehicle!!.text.isNotEmpty()) {
            IsDataValid(true, "")
        } else {
            IsDataValid(false, "")
        }
    }

}
