/*
 * Hosts the drawing pad and passes its keep button to SignaturePadActCtrl. The controller copies a
 * non-empty drawing to AppCtrl.tempBitmap and closes the screen, and the screen below reads it on
 * resume.
 */
package com.quabelio.miparte.ui.activities.signaturePad

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.quabelio.miparte.R
import com.quabelio.miparte.ui.activities.BaseAct
import com.github.gcacace.signaturepad.views.SignaturePad
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

/**
 * Drawing pad for a signature. Keeping it leaves the drawing in AppCtrl.tempBitmap for the screen
 * that opened the pad.
 */
class SignaturePadAct : BaseAct() {

    private val controller: SignaturePadActCtrl by lazy { baseController as SignaturePadActCtrl }

    @BindView(R.id.signature_pad) @JvmField var signPad: SignaturePad? = null

    private lateinit var model: SignaturePadActMdl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature_pad)
        super.initialize(savedInstanceState)
        if (intent.hasExtra("model")) {
            model = Gson().fromJson(intent.extras!!.getString("model")!!)
        }
        baseController = SignaturePadActCtrl(this, model)
        // This button only clears the pad; the screen stays open.
        findViewById<Button>(R.id.btnCancel).setOnClickListener { signPad?.clear() }
        findViewById<Button>(R.id.btnContinue).setOnClickListener { controller.onKeepClick() }
    }

    companion object {
        fun navigate(activity: AppCompatActivity, model: SignaturePadActMdl = SignaturePadActMdl()) {
            val intent = Intent(activity, SignaturePadAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }
}
