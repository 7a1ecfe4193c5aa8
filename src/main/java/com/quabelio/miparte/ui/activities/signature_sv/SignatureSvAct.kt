/*
 * Collects a supervisor's name and a signature for one report. Opening the screen clears
 * AppCtrl.tempBitmap, the pad fills it again, and each resume redraws from it. Continue hands off
 * to SignatureSvActCtrl, which saves on the report whose index the model carries.
 */
package com.quabelio.miparte.ui.activities.signature_sv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import butterknife.BindView
import com.quabelio.miparte.R
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.ui.activities.BaseAct
import com.quabelio.miparte.ui.activities.signaturePad.SignaturePadAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

/**
 * The supervisor signs a report: a name and a signature drawn in SignaturePadAct, saved on the
 * report as svName and svSignature.
 */
class SignatureSvAct : BaseAct() {

    /**
     * Lazy, so the cast runs at the first click, after onCreate sets baseController.
     */
    private val controller: SignatureSvActCtrl by lazy { baseController as SignatureSvActCtrl }

    @BindView(R.id.etSvName) @JvmField var etSvName: EditText? = null
    @BindView(R.id.ivSignature) @JvmField var ivSignature: ImageView? = null
    @BindView(R.id.lySignature) @JvmField var lySignature: RelativeLayout? = null
    @BindView(R.id.lyNoSignature) @JvmField var lyNoSignature: CardView? = null
    @BindView(R.id.ibDelete) @JvmField var ibDelete: ImageButton? = null
    @BindView(R.id.btnContinue) @JvmField var btnContinue: Button? = null

    private lateinit var model: SignatureSvActMdl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature_sv)
        super.initialize(savedInstanceState)
        if (intent.hasExtra("model")) {
            model = Gson().fromJson(intent.extras!!.getString("model")!!)
        }
        baseController = SignatureSvActCtrl(this, model)
        // A signature left over from another screen is not the supervisor's.
        AppCtrl.instance.tempBitmap = null
        lyNoSignature?.setOnClickListener { SignaturePadAct.navigate(this) }
        ivSignature?.setOnClickListener { SignaturePadAct.navigate(this) }
        ibDelete?.setOnClickListener {
            // Deleting only clears the shared drawing and redraws; nothing on the report changes.
            AppCtrl.instance.tempBitmap = null
            showSignature()
        }
        btnContinue?.setOnClickListener { controller.onContinueClick() }
    }

    override fun onResume() {
        super.onResume()
        // Back from the pad, this shows the drawing just kept.
        showSignature()
    }

    private fun showSignature() {
        val bitmap = AppCtrl.instance.tempBitmap
        ivSignature?.setImageBitmap(bitmap)
        lySignature?.visibility = if (bitmap != null) View.VISIBLE else View.GONE
        // Unlike SignatureAct, continue stays enabled without a drawing, because the controller
        // opens the pad instead.
        lyNoSignature?.visibility = if (bitmap != null) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * There is no default model, because the report index is needed.
         */
        fun navigate(activity: AppCompatActivity, model: SignatureSvActMdl) {
            val intent = Intent(activity, SignatureSvAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }
}
