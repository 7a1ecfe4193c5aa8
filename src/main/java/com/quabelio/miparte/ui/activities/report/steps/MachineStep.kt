/*
 * Lets the user pick one machine and any number of accessories as a step of a vertical stepper
 * form, and hands the choice back as list positions. createStepContentLayout inflates the layout
 * and runs initialize, then populate, then setListeners; for an edited report, populateIfEditing
 * first fills the chips from the report's saved objects. The machine and accessory pickers are
 * bottom sheets over the shared AppCtrl lists, with a search box that filters them. The chosen
 * machine lives in chipMachine and machineIndex, the accessories in selectedAccessories and the
 * chips in gChips, and getData turns these into position strings.
 */
package com.quabelio.miparte.ui.activities.report.steps

import android.app.Activity
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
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
import com.quabelio.miparte.adapters.AccessoryLvAdapter
import com.quabelio.miparte.adapters.MachineLvAdapter
import com.quabelio.miparte.general.AppCtrl
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.gson.Gson
import com.parse.GetCallback
import com.parse.ParseObject

import ernestoyaquello.com.verticalstepperform.Step

import kotlin.jvm.JvmField

/**
 * Silences warnings where local names reuse member names, such as btnAddMachine in populate and
 * index in the accessory list's click listener.
 */
@Suppress("NAME_SHADOWING")
class MachineStep : Step<String> {

    /**
     * Activity used for dialogs, drawables, colours, resources and display metrics; the layout
     * itself is inflated from the step's own context.
     */
    private val mInstance: Activity

    // Views
    @BindView(R.id.chipMachine)
    @JvmField var chipMachine: Chip? = null
    /**
     * gChips holds one Chip per accessory shown, and isStepDataValid counts its children, while
     * chipMachine's text being non-empty marks that a machine is chosen.
     */
    @BindView(R.id.gChips)
    @JvmField var gChips: ChipGroup? = null
    @BindView(R.id.btnAddMachine)
    @JvmField var btnAddMachine: Button? = null
    @BindView(R.id.btnAddAccessory)
    @JvmField var btnAddAccessory: Button? = null

    // Variables
    private var machineStepContent: View? = null

    private var listViewValues: ArrayList<View>? = null
    /**
     * Accessories the user has ticked, or that an edited report already had, in the order they
     * were added; getData maps each to its position in mListAccesories.
     */
    private var selectedAccessories: ArrayList<ParseObject>? = null

    /**
     * Position of the chosen machine in mListMachines; it stays 0 until a machine is picked or
     * fetched, so getData reports "0" in that case.
     */
    private var machineIndex = 0

    private var isEditing = false
    /**
     * Position of the report in mListReports; it is read only when isEditing is true.
     */
    private var index = -1
    private val gson = Gson()

    constructor(title: String, mInstance: Activity) : super(title) {
        this.mInstance = mInstance
    }

    /**
     * Used when editing a saved report, so populate prefills the step from mListReports[index].
     */
    constructor(title: String, isEditing: Boolean, index: Int, mInstance: Activity) : super(title) {
        this.mInstance = mInstance
        this.isEditing = isEditing
        this.index = index
    }


    /**
     * Called by the stepper library; machineStepContent must be set before initialize runs,
     * because every lookup there goes through it.
     */
    override fun createStepContentLayout(): View? {
        // Here we generate the view that will be used by the library as the content of the step.
        // In this case we do it by inflating an XML layout resource,
        // but it could be done by instantiating and configuring the views programmatically.
        machineStepContent = LayoutInflater.from(context).inflate(R.layout.step_machine, null, false)

        initialize()

        return machineStepContent
    }

    /**
     * stepData is ignored; validity comes from the views alone, needing both a machine chip with
     * text and at least one accessory chip.
     */
    override fun isStepDataValid(stepData: String): Step.IsDataValid {
        // Valid once a machine is chosen and at least one accessory chip exists.
        return Step.IsDataValid(chipMachine!!.text.isNotEmpty() && gChips!!.childCount > 0, "")
    }

    /**
     * The step hands its result over through getData rather than this value, so an empty string is
     * always returned.
     */
    public override fun getStepData(): String? { return "" }

    public override fun getStepDataAsHumanReadableString() = null

    /**
     * Nothing is restored from the library's saved data; an edited report is refilled from
     * mListReports instead.
     */
    public override fun restoreStepData(data: String) {}

    override fun onStepOpened(animated: Boolean) {}

    override fun onStepClosed(animated: Boolean) {}

    override fun onStepMarkedAsCompleted(animated: Boolean) {}

    override fun onStepMarkedAsUncompleted(animated: Boolean) {}


    //
    // Init
    //
    private fun initialize() {
        // The view fields are filled from the inflated content by id here, so they hold views even
        // without a binding call.
        chipMachine =  machineStepContent!!.findViewById(R.id.chipMachine)
        gChips =  machineStepContent!!.findViewById(R.id.gChips)

        btnAddMachine =  machineStepContent!!.findViewById(R.id.btnAddMachine)
        btnAddAccessory =  machineStepContent!!.findViewById(R.id.btnAddAccessory)

        // Both lists are new each time the layout is created, so earlier selections don't carry
        // over.
        listViewValues = ArrayList()
        selectedAccessories = ArrayList()

        populate()
    }

    private fun populate(){

        // This local reads the same view as the field, by the same id.
        val btnAddMachine = machineStepContent!!.findViewById<Button>(R.id.btnAddMachine)
        tintViewDrawable(btnAddMachine)

        val btnAddAccessory = machineStepContent!!.findViewById<Button>(R.id.btnAddAccessory)
        tintViewDrawable(btnAddAccessory)

        // Prefilling has to happen before setListeners, but it doesn't wait for the machine fetch,
        // which finishes later.
        if(isEditing) {
            populateIfEditing()
        }
        setListeners()

    }

    private fun populateIfEditing() {
        // Throws if index is -1 or outside the list, and the cast throws if the report has no
        // machine object.
        val report = AppCtrl.instance.mListReports[index]
        val machine = report.get("machine") as ParseObject

        // This runs after the accessory chips below have been requested. The machine chip and
        // machineIndex are only set once the fetch completes.
        machine.fetchIfNeededInBackground(GetCallback<ParseObject> { obj, e ->
            // A machine that can't be fetched leaves the chip hidden, to be chosen again.
            if (e != null) return@GetCallback
            chipMachine?.visibility = View.VISIBLE
            // Missing fields become empty strings, so the label choice below never sees null.
            val machineName: String = machine.get("name") as String? ?: ""
            val machinePlate: String = machine.get("plate") as String? ?: ""
            val machinePlateSpan = HtmlCompat.fromHtml("<b>$machinePlate</b>", HtmlCompat.FROM_HTML_MODE_LEGACY)
            val machineType: String = machine.get("model") as String? ?: ""

            // The plate, in bold, wins over the model; for example a machine with name N, no plate
            // and model M gets the label "N M".
            if(machinePlate != "") {
                chipMachine?.setText(TextUtils.concat(machineName, " ", machinePlateSpan))
            }else if(machineType != "") {
                chipMachine?.setText("$machineName $machineType")
            }else {
                chipMachine?.setText("$machineName")
            }

            // This is the position of the last machine in mListMachines with the same objectId. It
            // stays at its previous value when none matches.
            for (i in 0 until AppCtrl.instance.mListMachines.size) {
                val m = AppCtrl.instance.mListMachines[i]
                if (m.objectId == machine.objectId){
                    machineIndex = i
                }
            }

            // Hiding the add button allows only one machine; the chip's close icon brings it back.
            btnAddMachine?.visibility = View.GONE
        })

        // The cast throws if the report has no accessories list.
        val accessories = report.get("accessories") as ArrayList<*>

        // Each saved accessory is swapped for the entry in mListAccesories with the same objectId,
        // so getData can find it by position; saved accessories not in that list are not selected.
        for (i in 0 until accessories.size) {
            val ac = accessories[i] as ParseObject
            for (j in 0 until AppCtrl.instance.mListAccesories.size) {
                val a = AppCtrl.instance.mListAccesories[j]
                if (a.objectId == ac.objectId) {
                    selectedAccessories!!.add(AppCtrl.instance.mListAccesories[j])
                }
            }
        }

        // Chips are built from the report's own objects, so a chip's close handler has to match
        // the selection by objectId.
        for (j in 0 until accessories.size){
            createChip(accessories[j] as ParseObject)
        }

    }

    private fun setListeners() {
        btnAddMachine?.setOnClickListener {
            showBottomSheet()
        }

        btnAddAccessory?.setOnClickListener {
            showBottomSheetAccessories()
        }

        // Emptying the chip's text is what makes checkData mark the step as uncompleted.
        chipMachine?.setOnCloseIconClickListener {
            chipMachine?.text = ""
            chipMachine?.visibility = View.GONE
            btnAddMachine?.visibility = View.VISIBLE
            checkData()
        }



    }

    /**
     * Replaces the left drawable with the plus icon and tints it; the null check skips the empty
     * top, right and bottom slots.
     */
    private fun tintViewDrawable(btnAddMachine: Button) {
        btnAddMachine.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mInstance, R.drawable.plus),null,null,null)

        for (drawable in btnAddMachine.compoundDrawables) {
            if (drawable == null) {continue}
            drawable.setColorFilter(mInstance.resources.getColor(R.color.buttonColor), PorterDuff.Mode.SRC_ATOP)
        }
    }

    private fun showBottomSheet() {
        // Both pickers use the same full-width bottom sheet setup, differing only in layout and
        // listeners.
        val dialog = MaterialDialog(mInstance, BottomSheet(LayoutMode.MATCH_PARENT)).customView(R.layout.bottom_sheet_works)
        dialog.show()

        // Set permanent height
        val displayMetrics = DisplayMetrics()
        mInstance.windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Setting the peek height to the full screen height opens the sheet fully instead of half
        // way.
        dialog.setPeekHeight(displayMetrics.heightPixels)

        setBottomSheetListeners(dialog)
    }

    private fun setBottomSheetListeners(dialog: MaterialDialog) {
        val lvWorks = dialog.findViewById<ListView>(R.id.lvWorks)
        val ibClose = dialog.findViewById<ImageButton>(R.id.ibClose)
        val etSearch = dialog.findViewById<EditText>(R.id.etSearch)
        // Lets the list scroll inside the bottom sheet.
        ViewCompat.setNestedScrollingEnabled(lvWorks,true)

        val mListMachine = AppCtrl.instance.mListMachines
        // The adapter is built over the shared machine list; searching filters it, so row
        // positions refer to the filtered rows.
        val adapter = MachineLvAdapter(mInstance, mListMachine)

        lvWorks.adapter = adapter

        lvWorks.setOnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
            chipMachine?.visibility = View.VISIBLE

            val machineName = view.findViewById<TextView>(R.id.tvMachineName).text
            val machinePlate = view.findViewById<TextView>(R.id.tvMachineId).text
            val spanned = HtmlCompat.fromHtml("<b>$machinePlate</b>", HtmlCompat.FROM_HTML_MODE_LEGACY)
            val machineModel = view.findViewById<TextView>(R.id.tvMachineInfo).text

            // The last machine whose name, plate and brand each equal the row's text, or are
            // empty, sets machineIndex. Empty row text becomes null, so it only matches a field
            // that is unset.
            for (i in 0 until mListMachine.size){
                // The row's text is read again on every pass; the same three values are compared
                // with each machine.
                val tvMachineName = if(view.findViewById<TextView>(R.id.tvMachineName).text == "") null else view.findViewById<TextView>(R.id.tvMachineName).text.toString()
                val tvMachinePlate = if(view.findViewById<TextView>(R.id.tvMachineId).text == "") null else view.findViewById<TextView>(R.id.tvMachineId).text.toString()
                val tvMachineModel = if(view.findViewById<TextView>(R.id.tvMachineInfo).text == "") null else view.findViewById<TextView>(R.id.tvMachineInfo).text.toString()
                Log.d("onItemClickListener()", "for..." + mListMachine[i].get("name") + " // " + tvMachineName)

                // == on the stored value calls equals, so a non-string field never matches the
                // row's text.
                if(mListMachine[i].get("name") == tvMachineName || mListMachine[i].get("name") == "") {
                    if(mListMachine[i].get("plate") == tvMachinePlate || mListMachine[i].get("plate") == "") {
                        if(mListMachine[i].get("brand") == tvMachineModel || mListMachine[i].get("brand") == "") {
                            Log.d("onItemClickListener()", "chipVehicle -> " + mListMachine[i].get("name") + " // " + mListMachine[i].get("plate"))
                            machineIndex = i
                        }
                    }
                }
            }

            if(machinePlate != "") {
                chipMachine?.setText(TextUtils.concat(machineName, " ", spanned))
            }else if(machineModel != "") {
                chipMachine?.setText("$machineName $machineModel")
            }else {
                chipMachine?.setText("$machineName")
            }

            // The stored value is the tapped machine's position in the whole list, not the row's
            // in the filtered adapter. It replaces whatever the matching loop above assigned.
            machineIndex = mListMachine.indexOf(adapter.getItem(position))
            btnAddMachine?.visibility = View.GONE

            checkData()

            dialog.dismiss()
        }

        // Each change to the search text filters the rows again.
        etSearch.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The filter is given the whole current text, so deleting characters widens the
                // list again.
                adapter.filter.filter(s.toString())
            }
        })

        ibClose.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun showBottomSheetAccessories() {
        // The accessory picker stays open after each tap, so several accessories can be ticked
        // before btnClose or ibClose dismisses it.
        val dialog = MaterialDialog(mInstance, BottomSheet(LayoutMode.MATCH_PARENT)).customView(R.layout.bottom_sheet_accessory)
        dialog.show()

        // Set permanent height
        val displayMetrics = DisplayMetrics()
        mInstance.windowManager.defaultDisplay.getMetrics(displayMetrics)
        dialog.setPeekHeight(displayMetrics.heightPixels)

        setBottomSheetAccessoriesListeners(dialog)
    }

    private fun setBottomSheetAccessoriesListeners(dialog: MaterialDialog) {
        val lvWorks = dialog.findViewById<ListView>(R.id.lvWorks)
        val ibClose = dialog.findViewById<ImageButton>(R.id.ibClose)
        val btnClose = dialog.findViewById<Button>(R.id.btnClose)
        val etSearch = dialog.findViewById<EditText>(R.id.etSearch)

        val app = AppCtrl.instance
        val mListAccesories = app.mListAccesories
        // The adapter needs a callback, but ticking is handled by the item click listener below.
        val callback: AccessoryLvAdapter.AccessoryAdapterCallback = object : AccessoryLvAdapter.AccessoryAdapterCallback {
            override fun onItemClicked(position: Int, checked: Boolean) {
                // Selection is handled by the list's item click listener
            }
        }
        // The adapter is given selectedAccessories, the same list the click listener below
        // changes.
        val adapter = AccessoryLvAdapter(mInstance, mListAccesories, selectedAccessories!!, callback)

        lvWorks.adapter = adapter

        lvWorks.setOnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->

            val cbAccesoryName = view.findViewById<CheckBox>(R.id.cbAccessoryName)

            // The tap flips the row's checkbox, and its new state decides whether the accessory is
            // added or removed.
            cbAccesoryName.isChecked = !cbAccesoryName.isChecked
            val checked = cbAccesoryName.isChecked
            // Stays 0 when no entry matches the row, so the first accessory in the list is the one
            // used; with several matches, the last one wins.
            var chipAccessory = 0

            for (i in 0 until mListAccesories.size){
                val tvAccessoryName = if(view.findViewById<TextView>(R.id.tvAccessoryName).text == "") null else view.findViewById<TextView>(R.id.tvAccessoryName).text.toString()
                val tvAccessoryModel = if(view.findViewById<TextView>(R.id.tvAccessoryModel).text == "") null else view.findViewById<TextView>(R.id.tvAccessoryModel).text.toString()
                val tvAccessoryBrand = if(view.findViewById<TextView>(R.id.tvAccessoryBrand).text == "") null else view.findViewById<TextView>(R.id.tvAccessoryBrand).text.toString()
                Log.d("onItemClickListener()", "for..." + mListAccesories[i].get("name") + " // " + tvAccessoryName)

                if(mListAccesories[i].get("name") == tvAccessoryName || mListAccesories[i].get("name") == "") {
                    if(mListAccesories[i].get("model") == tvAccessoryModel || mListAccesories[i].get("model") == "") {
                        if(mListAccesories[i].get("brand") == tvAccessoryBrand || mListAccesories[i].get("brand") == "") {
                            Log.d("onItemClickListener()", "chipAccessory -> " + mListAccesories[i].get("name") + " // " + mListAccesories[i].get("model"))
                            chipAccessory = i
                        }
                    }
                }
            }

            if(checked) {
                // The accessory joins the selection at once, but its chip only appears after the
                // fetch, and createChip fetches again before adding it.
                selectedAccessories!!.add(app.mListAccesories[chipAccessory])
                val item = app.mListAccesories[chipAccessory]

                item.fetchIfNeededInBackground(GetCallback<ParseObject> { obj, e ->
                    // Unticked again while this fetch ran: no chip.
                    if (selectedAccessories!!.contains(item)) createChip(item)
                    checkData()
                })
            }else {
                val item = app.mListAccesories[chipAccessory]
                // remove takes out only the first equal entry in the selection.
                selectedAccessories!!.remove(item)
                // If no chip text equals the name (its fetch is still running), no chip is removed.
                // With duplicate names, the last match is removed.
                var index = -1
                val num = gChips!!.childCount
                for (i in 0 until num) {
                    // Each child of gChips is a chip with the id R.id.chip, so findViewById on it
                    // returns that chip itself.
                    val chipFind = gChips!!.getChildAt(i).findViewById<Chip>(R.id.chip)
                    if (chipFind.text == item.get("name")) {
                        index = i
                    }
                }
                if (index >= 0) gChips?.removeViewAt(index)
                checkData()
            }
        }

        etSearch.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                adapter.filter.filter(s.toString())
            }
        })

        ibClose.setOnClickListener {
            dialog.dismiss()
        }

        btnClose.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * The chip is added to gChips only from the fetch callback, so chips appear in the order the
     * fetches finish, not the order they were asked for.
     */
    fun createChip(item: ParseObject) {

        val chipA = Chip(mInstance)
        // getDimension already returns pixels.
        val padding = mInstance.resources.getDimension(R.dimen.general_all_half).toInt()

        item.fetchIfNeededInBackground(GetCallback<ParseObject> { obj, e ->
            // An accessory that can't be fetched has no name to show, so it gets no chip.
            if (e != null) return@GetCallback
            // This id is what the accessory list's click listener looks for when it removes a chip
            // by name.
            chipA.id = R.id.chip
            chipA.setPadding(padding, 0, padding, 0)
            // The cast throws if the fetched accessory has no name string.
            chipA.text = item.get("name") as String
            chipA.setCloseIconResource(R.drawable.close)
            chipA.isCloseIconEnabled = true
            // Closing a chip doesn't call checkData, since completion depends only on the machine
            // chip.
            chipA.setOnCloseIconClickListener {
                // The chip's own accessory leaves the selection, found by objectId: chips come in
                // fetch order, and an edited report's chips may have no selection entry.
                selectedAccessories?.removeAll { it.objectId == item.objectId }
                gChips?.removeView(chipA)
            }

            gChips?.addView(chipA)
        })
    }

    /**
     * Called after each machine pick or removal and after each accessory change; only the machine
     * chip's text decides completion, while isStepDataValid also needs an accessory chip.
     */
    fun checkData(){
        if(chipMachine!!.text.isNotEmpty()) {
            markAsCompleted(true)
        }else {
            markAsUncompleted("", true)
        }
    }

    /**
     * machineIndex is the chosen machine's position as a decimal string. accessoryIndex is a JSON
     * array of positions in mListAccesories, e.g. "[0,3]". Selections not found in that list are
     * dropped.
     */
    fun getData(): HashMap<String, String> {
        // Holds boxed Ints, so Gson writes them as plain numbers.
        val accessoryIndex = ArrayList<Any>()

        val app = AppCtrl.instance
        // For example, with mListAccesories [A, B, C, D] and B then D selected, this gives [1, 3];
        // indexOf gives the first equal entry.
        for(j in 0 until selectedAccessories!!.size) {
            if(app.mListAccesories.contains(selectedAccessories!![j])) {
                accessoryIndex.add(app.mListAccesories.indexOf(selectedAccessories!![j]))
            }
        }

        val hashMap = HashMap<String, String>()
        // For example, machineIndex 2 is stored as "2".
        hashMap["machineIndex"] = machineIndex.toString() + ""

        // For example, an empty selection gives the JSON text "[]".
        val json = Gson().toJson(accessoryIndex)

        hashMap["accessoryIndex"] = json.toString() + ""
        return hashMap
    }

}
