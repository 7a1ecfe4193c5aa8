/*
 * Builds one step of a vertical stepper form that collects an observations text and up to nine
 * images for a report. createStepContentLayout inflates the layout, initialize looks up the views,
 * and populate fills them and wires the grid adapter and the add button. When editing, it
 * pre-fills from AppCtrl.instance.mListReports at index and downloads the stored images with
 * Glide. mListImages is shared by the adapter, setImage, onItemClicked and getData, so populate
 * must run before any of them. getData returns the text and turns every held bitmap into a
 * ParseFile appended to AppCtrl.instance.mListFileImages.
 */
package com.quabelio.miparte.ui.activities.report.steps

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat

import butterknife.BindView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.quabelio.miparte.R
import com.quabelio.miparte.adapters.CustomImageGvAdapter
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.utils.MyGridView
import com.google.android.material.snackbar.Snackbar
import com.parse.ParseFile
import com.parse.ParseObject
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import ernestoyaquello.com.verticalstepperform.Step

import java.io.ByteArrayOutputStream
import java.net.URL

import org.jetbrains.annotations.Nullable

/**
 * mInstance is the host activity used for resources, Glide, permission requests and launching the
 * picker.
 */
class InfoStep(title: String, private var mInstance: Activity) :
    Step<String>(title), CustomImageGvAdapter.CustomImageGvAdapterCallback  {

    private var infoStepContent: View? = null
    /**
     * These view references are nullable and are assigned by findViewById in initialize, so every
     * use goes through a safe call.
     */
    @BindView(R.id.etTask) @JvmField @Nullable
    var etTask: EditText? = null
    @BindView(R.id.lyImage) @JvmField @Nullable
    var lyImage: LinearLayout? = null
    @BindView(R.id.cvAccessories) @JvmField @Nullable
    var cvAccessories: CardView? = null
    @BindView(R.id.gvList) @JvmField @Nullable
    var gvList: MyGridView? = null
    @BindView(R.id.ibAdd) @JvmField @Nullable
    var ibAdd: ImageButton? = null
    /**
     * Holds only the most recent bitmap resized in setImage; reading it before any image was added
     * throws.
     */
    private lateinit var imageBitmap: Bitmap
    /**
     * Created in populate and handed to the adapter as its backing list, so adding or removing
     * items followed by notifyDataSetChanged updates the grid.
     */
    private lateinit var mListImages: ArrayList<Bitmap>

    /**
     * Request code passed to Matisse forResult; the activity's result handling has to match this
     * value.
     */
    var REQUEST_CODE_CHOOSE = 666
    private var adapter: CustomImageGvAdapter? = null
    var PERMISSION_ALL = 1
    private var PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )

    /**
     * Position in AppCtrl.instance.mListReports, read only when isEditing is true; the primary
     * constructor leaves it at -1 with editing off.
     */
    private var index = -1
    private var isEditing = false

    constructor(title: String, isEditing: Boolean, index: Int, mInstance: Activity) : this(
        title,
        mInstance
    ) {
        this.isEditing = isEditing
        this.index = index
    }


    /**
     * Interfaz callback del clic en los items de los gridview
     *
     * */
    override fun onItemClicked(position: Int, rootView: View) {
        Log.d("onItemClicked()", "Remove at -> $position")
        // Removes by the Int stored in the clicked view's tag rather than by position; a missing
        // or non-Int tag makes the cast throw. This local index shadows the field.
        val index = rootView.tag as Int
        mListImages.removeAt(index)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Always returns an empty string; the step's real values come from getData.
     */
    override fun getStepData(): String? {
        return ""
    }

    override fun restoreStepData(data: String) {}
    override fun createStepContentLayout(): View? {
        // Inflated without a parent; context is supplied by the Step base class.
        infoStepContent =
            LayoutInflater.from(context).inflate(R.layout.step_task_info, null, false)
        initialize()
        return infoStepContent
    }

    /**
     * Inicialización del objetos view y valores de estandar
     *
     * */
    private fun initialize() {
        etTask = infoStepContent!!.findViewById(R.id.etTask)
        ibAdd = infoStepContent!!.findViewById(R.id.ibAdd)
        gvList = infoStepContent!!.findViewById(R.id.gvList)
        lyImage = infoStepContent!!.findViewById(R.id.lyImage)
        lyImage?.visibility = View.VISIBLE
        cvAccessories = infoStepContent!!.findViewById(R.id.cvAccessories)
        cvAccessories?.visibility = View.GONE
        populate()
    }

    private fun populate() {

        etTask?.hint = mInstance.resources.getString(R.string.observations_hint)
        // A fresh list is made before the adapter is built, so the adapter and the Glide callbacks
        // below share this same instance.
        mListImages = ArrayList()
        if (isEditing) {
            // Outside the try, so an index outside the report list throws here.
            val report: ParseObject = AppCtrl.instance.mListReports[index]
            etTask?.setText(
                report.get("observations").toString(),
                TextView.BufferType.EDITABLE
            )

            try {
                // If "images" is missing or is not a list, the cast fails and the catch only logs,
                // leaving the images gathered so far.
                val listImages = report.get("images") as ArrayList<ParseFile>
                for (pf in listImages) {
                    val url = URL(pf.url)

                    // Loading is asynchronous, so bitmaps arrive after populate returns and in
                    // completion order, not the stored order; the safe call on adapter covers a
                    // null adapter.
                    Glide.with(mInstance).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            Log.d("onResourceReady()", "Image loaded!")
                            lyImage?.visibility = View.VISIBLE
                            mListImages.add(resource)
                            adapter?.notifyDataSetChanged()
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("populate while editing", "Images ERROR")
            }
        }
        adapter = CustomImageGvAdapter(mInstance, mListImages, true, this)
        gvList?.adapter = adapter
        setListeners()
    }

    private fun setListeners() {
        ibAdd?.setOnClickListener {

            // If either permission is missing, both are requested and this click stops there; the
            // picker opens on a later click once both are granted.
            if (!hasPermissions(mInstance, PERMISSIONS)) {
                ActivityCompat.requestPermissions(mInstance, PERMISSIONS, PERMISSION_ALL)
            } else {
                showImagePicker()
            }
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun showImagePicker() {
        val maxNumber = 9
        // With 3 images already held, the picker allows 6 more selections.
        val imagesToUpload = maxNumber - mListImages.size

        try {
            Matisse.from(mInstance)
                .choose(MimeType.ofImage(), false)
                .capture(true)
                .captureStrategy(
                    CaptureStrategy(
                        false,
                        "com.quabelio.miparte.fileprovider"
                    )
                )
                .countable(true)
                .maxSelectable(imagesToUpload)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE)
        } catch (e: Exception) {
            // Any exception while configuring or starting the picker is shown as an indefinite
            // Snackbar on the activity's content view.
            val window = mInstance.window
            Snackbar.make(
                window.decorView.findViewById(android.R.id.content),
                mInstance.getString(R.string.matisse_feedback),
                Snackbar.LENGTH_INDEFINITE
            ).show()
        }
    }

    override fun getStepDataAsHumanReadableString(): String? {
        return null
    }

    fun getData(): HashMap<String, String> {
        val map: HashMap<String, String> = HashMap()
        // The map carries only the "info" text; images go to the shared AppCtrl list instead.
        map.put("info", etTask?.text.toString())


        // Each call appends every bitmap again, so call this once per submission to avoid
        // duplicate files.
        for (image in mListImages) {
            try {
                // Convertir en archivo
                val filename: String = "image_" + System.currentTimeMillis() + ".jpg"
                val stream = ByteArrayOutputStream()
                // JPEG at quality 100, held entirely in memory before wrapping in a ParseFile.
                image.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                val bytes: ByteArray = stream.toByteArray()
                AppCtrl.instance.mListFileImages.add(ParseFile(filename, bytes))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        return map
    }

    fun setImage(uriList: List<Uri>) {

        // A failing URI is logged and skipped while the rest are still added; the grid is
        // refreshed once after the loop.
        for (uri in uriList) {
            try {
                val tempBitmap: Bitmap =
                    MediaStore.Images.Media.getBitmap(AppCtrl.instance.contentResolver, uri)

                // For a 4000x3000 photo the ratio is about 1.333, above the 1.0 bound ratio, so it
                // becomes 720x540.
                imageBitmap = resizeBitmap(tempBitmap, 720, 720)
                mListImages.add(imageBitmap)
            } catch (e: Exception) {
                Log.d("setImage()", "uri is null!!!1!error!")
                e.printStackTrace()
            }
        }
        adapter?.notifyDataSetChanged()
    }

    // Scales the bitmap to fit within maxWidth x maxHeight, keeping its aspect ratio
    fun resizeBitmap(bmp: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        var bmp = bmp
        Log.d("IMAGE ORIGINAL", bmp.width.toString() + " || " + bmp.height)
        // Non-positive bounds return the bitmap untouched; otherwise smaller images are scaled up
        // too, so 300x200 becomes 720x480.
        if (maxHeight > 0 && maxWidth > 0) {
            val width = bmp.width
            val height = bmp.height
            val ratioBitmap = width.toFloat() / height.toFloat()
            val ratioMax = maxWidth.toFloat() / maxHeight.toFloat()

            var finalWidth = maxWidth
            var finalHeight = maxHeight
            // Taller than the bound ratio: the height is pinned and the width shrinks, e.g.
            // 3000x4000 gives ratio 0.75 and width 720*0.75 = 540, so 540x720.
            if (ratioMax > ratioBitmap) {
                finalWidth = (maxHeight.toFloat() * ratioBitmap).toInt()
            } else {
                finalHeight = (maxWidth.toFloat() / ratioBitmap).toInt()
            }
            bmp = Bitmap.createScaledBitmap(bmp, finalWidth, finalHeight, true)
            Log.d("IMAGE RESIZED", bmp.width.toString() + " || " + bmp.height)
            return bmp
        } else {
            return bmp
        }
    }

    /**
     * Returns null without inspecting stepData.
     */
    override fun isStepDataValid(stepData: String): Step.IsDataValid? {
        return null
    }

    /**
     * Lifecycle callbacks from the stepper are left empty; this step reacts to none of them.
     */
    override fun onStepOpened(animated: Boolean) {}
    override fun onStepClosed(animated: Boolean) {}
    override fun onStepMarkedAsCompleted(animated: Boolean) {}
    override fun onStepMarkedAsUncompleted(animated: Boolean) {}

}
