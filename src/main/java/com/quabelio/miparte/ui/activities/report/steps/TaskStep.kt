/*
 * Implements one step of a vertical stepper form that collects a task description and a set of
 * accessories, shown as removable chips. createStepContentLayout inflates the view, initialize
 * binds it and hides the accessory card for the "machine" type, and populate pre-fills from
 * AppCtrl.instance.mListReports when editing before wiring listeners. A bottom sheet lists
 * AppCtrl.instance.mListAccesories, where ticking a row adds to selectedAccessories and a chip and
 * unticking removes both. selectedAccessories is shared by the list adapter, the chips and
 * getData, and step completion depends only on non-empty task text.
 */
package com.quabelio.miparte.ui.activities.report.steps

import android.app.Activity
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.get

import butterknife.BindView

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.bottomsheets.setPeekHeight
import com.afollestad.materialdialogs.customview.customView
import com.quabelio.miparte.R
import com.quabelio.miparte.adapters.AccessoryLvAdapter
import com.quabelio.miparte.general.AppCtrl
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.gson.Gson
import com.parse.ParseObject

import ernestoyaquello.com.verticalstepperform.Step

import org.json.JSONArray

class TaskStep : Step<String> {

    @BindView(R.id.cvAccessories)
    @JvmField var cvAccessories: CardView? = null

    @BindView(R.id.etTask)
    @JvmField var etTask: EditText? = null

    @BindView(R.id.gChips)
    @JvmField var gChips: ChipGroup? = null

    @BindView(R.id.btnAddAccessory)
    @JvmField var btnAddAccessory: Button? = null

    private var json : JSONArray? = null

    private var taskStepContent: View? = null
    /**
     * Null until initialize runs, so every `!!` on it needs createStepContentLayout first; the
     * same list object goes to the adapter, so ticks there and chip removals here stay in step.
     */
    private var selectedAccessories: ArrayList<ParseObject>? = null
    /**
     * Position in AppCtrl.instance.mListReports, read only when isEditing is true; stays -1 for
     * the new-report constructor.
     */
    private var index: Int = -1
    /**
     * Only the value "machine" changes behaviour: the accessory card is hidden.
     */
    private var type : String
    private var mInstance : Activity
    private var isEditing = false

    constructor(title: String, mInstance: Activity, type : String) : super(title) {
        this.type = type
        this.mInstance = mInstance
    }

    /**
     * Editing form: populate copies the description and accessories of report number index into
     * the step.
     */
    constructor(title: String, isEditing : Boolean, index : Int,
                mInstance: Activity, type : String) : super(title) {
        this.isEditing = isEditing
        this.index = index
        this.type = type
        this.mInstance = mInstance
    }

    override fun createStepContentLayout(): View? {
        taskStepContent = LayoutInflater.from(context)
                .inflate(R.layout.step_task_info, null, false)
        initialize()
        return taskStepContent
    }

    private fun initialize(){
        // The fields are assigned from the inflated view here, so they hold views only after
        // createStepContentLayout.
        etTask = taskStepContent!!.findViewById(R.id.etTask)
        gChips = taskStepContent!!.findViewById(R.id.gChips)
        btnAddAccessory = taskStepContent!!.findViewById(R.id.btnAddAccessory)
        cvAccessories = taskStepContent!!.findViewById(R.id.cvAccessories)

        if(type == "machine") {
            cvAccessories?.visibility = View.GONE
        }
        // A fresh list on each inflation, so no earlier selection carries over.
        selectedAccessories = ArrayList()
        populate()
    }

    private fun populate(){

        val item = taskStepContent!!.findViewById<Button>(R.id.btnAddAccessory)
        tintViewDrawable(item)

        if(isEditing) {
            val reportObj = AppCtrl.instance.mListReports[index]
            etTask?.setText(reportObj.get("description").toString(), TextView.BufferType.EDITABLE)
            // If the report has no accessories list or it is not an ArrayList, the cast throws and
            // is swallowed: the description stays set but no accessory is selected or shown.
            try {
                val auxAccessories = reportObj.get("accessories") as ArrayList<ParseObject>

                // Selection stores the matching objects from the global list, found by objectId,
                // so that indexOf in getData finds them; e.g. report accessories A and B with only
                // B in the global list gives a selection of [B].
                for(i in auxAccessories.indices) {
                    for(j in AppCtrl.instance.mListAccesories.indices) {
                        if (AppCtrl.instance.mListAccesories[j].objectId == auxAccessories[i].objectId){
                            selectedAccessories!!.add(AppCtrl.instance.mListAccesories[j])
                        }
                    }
                }

                // Chips are built from the report's own objects, including any that matched
                // nothing above, so a chip may have no selection entry.
                for(i in auxAccessories.indices) {
                    createChip(auxAccessories[i])
                }
            } catch (e : Exception){
            }
        }

        // Set after the text, and shown only while the field is empty.
        etTask?.hint = mInstance.resources.getString(R.string.task_hint)
        setListeners()
    }

    private fun setListeners(){
        btnAddAccessory?.setOnClickListener {
            showBottomSheetAccessories()
        }

        // Every edit re-runs checkData, so the step's completed state follows the text live.
        etTask?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                checkData()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun showBottomSheetAccessories(){
        val dialog =  MaterialDialog(mInstance, BottomSheet(LayoutMode.MATCH_PARENT)).customView(R.layout.bottom_sheet_accessory)
        dialog.show()
        val displayMetrics = DisplayMetrics()
        // Peek height equals the full display height in pixels, so the sheet opens at full height
        // instead of partly peeked.
        mInstance.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        dialog.setPeekHeight(height)
        setBottomSheetAccessoriesListeners(dialog)
    }

    private fun setBottomSheetAccessoriesListeners(dialog:MaterialDialog ){
        val lvWorks = dialog.findViewById<ListView>(R.id.lvWorks)
        val ibClose:ImageButton = dialog.findViewById(R.id.ibClose)
        val btnClose: Button = dialog.findViewById(R.id.btnClose)
        val etSearch: EditText = dialog.findViewById(R.id.etSearch)
        val app = AppCtrl.instance
        val list = app.mListAccesories

        // The adapter gets the shared selection; its callback does nothing because row taps are
        // handled by the list's click listener below.
        val adapter = AccessoryLvAdapter(mInstance,
                list, selectedAccessories!!, object: AccessoryLvAdapter.AccessoryAdapterCallback {
            override fun onItemClicked(position: Int, up: Boolean) {
            }
        }
        )
        lvWorks.adapter = adapter

        lvWorks.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, l ->
            val cb = view.findViewById<CheckBox>(R.id.cbAccessoryName)
            // Stays 0 if no entry matches, in which case the first accessory is the one toggled.
            var itemIndex = 0
            // The row tap, not the checkbox, arrives here, so the box is flipped by hand and its
            // new state decides add or remove.
            cb.isChecked = !cb.isChecked
            val checked = cb.isChecked

            // Find the accessory whose name, model and brand match the tapped row
            for (i in list.indices) {
                var equalsNombre: String? = null
                if (view.findViewById<TextView>(R.id.tvAccessoryName).text != "") {
                    equalsNombre = view.findViewById<TextView>(R.id.tvAccessoryName).text.toString()
                }
                var equalsModelo: String? = null
                if (view.findViewById<TextView>(R.id.tvAccessoryModel).text != "") {
                    equalsModelo = view.findViewById<TextView>(R.id.tvAccessoryModel).text.toString()
                }
                var equalsMarca: String? = null
                if (view.findViewById<TextView>(R.id.tvAccessoryBrand).text != "") {
                    equalsMarca = view.findViewById<TextView>(R.id.tvAccessoryBrand).text.toString()
                }

                val accessory = list[i]
                Log.d("onItemClickListener()", "for..." + accessory.get("name") + " // " + equalsNombre)
                // A field matches when the row text equals it or when the accessory's field is
                // empty; the last matching entry wins. E.g. row "Drill", model blank, brand "X":
                // equalsModelo is null, and {Drill, "", X} matches through the model == "" clause.
                if ((accessory.get("name") == equalsNombre || accessory.get("name") == "")
                        && (accessory.get("model") == equalsModelo || accessory.get("model") == "")
                        && (accessory.get("brand") == equalsMarca || accessory.get("brand") == "")) {
                    Log.d("onItemClickListener()", "chipAccessory -> " + accessory.get("name") + " // " + accessory.get("model"))
                    itemIndex = i
                }
            }

            if(checked) {
                // The global instance is added at once; the chip waits for the fetch so the name
                // is loaded.
                selectedAccessories!!.add(app.mListAccesories[itemIndex])

                val accessory = app.mListAccesories[itemIndex]
                accessory.fetchIfNeededInBackground<ParseObject> { parseObject, parseException ->
                    // Unticked again while this fetch ran: no chip.
                    if (selectedAccessories!!.contains(accessory)) createChip(accessory)
                    checkData()
                }
            }else{
                val accessory = app.mListAccesories[itemIndex]
                selectedAccessories!!.remove(accessory)

                var indexChip = -1

                // The chip to remove is found by comparing its text with the accessory name. If
                // names repeat, the last matching chip is removed; with no match (its fetch is
                // still running), none is.
                for (i in 0 until gChips!!.childCount) {
                    // Every chip carries the id R.id.chip, and findViewById on a child with that
                    // id returns the child itself.
                    val mChip = gChips!![i].findViewById<Chip>(R.id.chip)
                    if (mChip.text == accessory.get("name")){
                        indexChip = i
                    }
                }

                if (indexChip >= 0) gChips?.removeViewAt(indexChip)
                checkData()
            }
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(keyword: CharSequence?, start: Int, before: Int, count: Int) {
                // Filtering narrows the rows shown by the adapter, so positions given to the click
                // listener are not used to index the list directly.
                adapter.filter.filter(keyword.toString())
            }
        })

        ibClose.setOnClickListener { dialog.dismiss() }
        btnClose.setOnClickListener { dialog.dismiss() }
    }

    internal fun createChip(item: ParseObject){
        // The chip is built now but added only when the fetch returns, so chips appear in fetch
        // completion order.
        val chip = Chip(mInstance)
        // getDimension already returns pixels.
        val pixelDimens = mInstance.resources.getDimension(R.dimen.general_all_half).toInt()

        item.fetchInBackground<ParseObject> { obj, e ->
            // An accessory that can't be fetched has no name to show, so it gets no chip.
            if (e != null) return@fetchInBackground
            chip.id = R.id.chip
            chip.setPadding(pixelDimens, 0, pixelDimens, 0)
            chip.text = item.get("name") as String
            chip.setCloseIconResource(R.drawable.close)
            chip.isCloseIconEnabled = true
            chip.setOnCloseIconClickListener {
                // The chip's own accessory leaves the selection, found by objectId: chips come in
                // fetch order, and an edited report's chips may have no selection entry.
                selectedAccessories?.removeAll { it.objectId == item.objectId }
                gChips?.removeView(chip)
            }
            gChips?.addView(chip)
        }
    }

    internal fun checkData() {
        // Accessories play no part: any non-empty text completes the step, and empty text
        // uncompletes it with an empty message.
        if (etTask!!.text.length > 0) markAsCompleted(true)
        else markAsUncompleted("", true)
    }

    private fun tintViewDrawable(view: Button) {
        // Puts the plus icon at the start of the button and tints it with buttonColor.
        view.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mInstance, R.drawable.plus),null,null, null);
        for (drawable in view.compoundDrawables) {
           drawable?.setColorFilter(mInstance.resources.getColor(R.color.buttonColor), PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * The stepper gets no real data from this step; the activity reads it through getData.
     */
    override fun getStepData(): String? {
        return ""
    }

    override fun getStepDataAsHumanReadableString(): String? {
        return null
    }

    override fun restoreStepData(data: String) {

    }

    override fun isStepDataValid(stepData: String): IsDataValid? {
        // Reads the text field directly, ignoring stepData, so it agrees with checkData.
        val valida = etTask!!.text.length > 0
        return IsDataValid(valida, "")
    }

    override fun onStepOpened(animated: Boolean) {
        // Nothing to do here
    }

    override fun onStepClosed(animated: Boolean) {
        // Nothing to do here
    }

    override fun onStepMarkedAsCompleted(animated: Boolean) {
        // Nothing to do here
    }

    override fun onStepMarkedAsUncompleted(animated: Boolean) {
        // Nothing to do here
    }

    /**
     * Selected accessories become their positions in the global list, serialized as a JSON array;
     * e.g. a selection of list[3] then list[0] gives "[3,0]". Order follows selection order, and
     * objects not in the global list are skipped.
     */
    fun getData(): HashMap<String, String> {
        val auxMap = HashMap<String, String>()
        val auxAccessories = ArrayList<Int>()

        for (i in 0 until selectedAccessories!!.size) {
            if (AppCtrl.instance.mListAccesories.contains(selectedAccessories!![i]))
                AppCtrl.instance.mListAccesories.indexOf(selectedAccessories!![i])?.let { auxAccessories.add(it) }
        }


        auxMap["accessoryIndex"] = ""+Gson().toJson(auxAccessories)
        // Holds the literal "null" if etTask was never bound.
        auxMap["task"] = etTask?.text.toString()

        return auxMap
    }



}
