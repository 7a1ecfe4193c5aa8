/*
 * Shows the user's name and either the drawn signature or a card to draw one. It reads
 * AppCtrl.tempBitmap on every resume, so a drawing kept in the pad appears on return. Clicks go to
 * SignatureActCtrl, which uploads the drawing or moves on to the main screen.
 */
package com.quabelio.miparte.ui.activities.signature

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import butterknife.BindView
import com.quabelio.miparte.R
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.ui.activities.BaseAct
import com.quabelio.miparte.ui.activities.signaturePad.SignaturePadAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.parse.ParseUser

/**
 * Asks a user without a signature for one: it is drawn in SignaturePadAct, shown here and uploaded
 * on continue; "not now" goes on to the main screen without it.
 */
class SignatureAct : BaseAct() {

    /**
     * Lazy, so the cast happens at the first click, after baseController is set in onCreate.
     */
    private val controller: SignatureActCtrl by lazy { baseController as SignatureActCtrl }

    @BindView(R.id.tvName) @JvmField var tvName: TextView? = null
    @BindView(R.id.ibDelete) @JvmField var ibDelete: ImageButton? = null
    @BindView(R.id.ivSignature) @JvmField var ivSignature: ImageView? = null
    @BindView(R.id.lySignature) @JvmField var lySignature: RelativeLayout? = null
    @BindView(R.id.lyNoSignature) @JvmField var lyNoSignature: CardView? = null
    @BindView(R.id.btnContinue) @JvmField var btnContinue: Button? = null
    @BindView(R.id.btnNotNow) @JvmField var btnNotNow: Button? = null

    private lateinit var model: SignatureActMdl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)
        super.initialize(savedInstanceState)
        // Registers this screen as the one the panic and legal checks navigate from.
        AppCtrl.instance.mActivity = this
        if (intent.hasExtra("model")) {
            // The model arrives as JSON built by navigate; an intent carrying "{}" gives the
            // default model.
            model = Gson().fromJson(intent.extras!!.getString("model")!!)
        }
        baseController = SignatureActCtrl(this, model)
        val user = ParseUser.getCurrentUser()
        // The current user is read without a null check, so a user must be logged in.
        tvName?.text = "${user["name"]} ${user["surname"]}"
        lyNoSignature?.setOnClickListener { SignaturePadAct.navigate(this) }
        ivSignature?.setOnClickListener { SignaturePadAct.navigate(this) }
        ibDelete?.setOnClickListener { controller.onDeleteClick() }
        btnContinue?.setOnClickListener { controller.onContinueClick() }
        btnNotNow?.setOnClickListener { controller.goToMain() }
    }

    override fun onResume() {
        super.onResume()
        // Returning from SignaturePadAct resumes this screen, and that is how a newly kept drawing
        // gets shown.
        showSignature()
    }

    /** Shows the drawn signature, or the card that offers to draw one. */
    fun showSignature() {
        val bitmap = AppCtrl.instance.tempBitmap
        ivSignature?.setImageBitmap(bitmap)
        lySignature?.visibility = if (bitmap != null) View.VISIBLE else View.GONE
        lyNoSignature?.visibility = if (bitmap != null) View.GONE else View.VISIBLE
        // Continue is enabled only with a drawing, matching the early return in onContinueClick.
        btnContinue?.isEnabled = bitmap != null
    }

    companion object {
        fun navigate(activity: AppCompatActivity, model: SignatureActMdl = SignatureActMdl()) {
            val intent = Intent(activity, SignatureAct::class.java)
            // The model travels as a JSON string extra, which onCreate reads back.
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }
}
