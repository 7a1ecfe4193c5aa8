/*
 * Shows the navigation menu screen and hands each button tap to its controller. A caller opens it
 * through navigate, which stores the model as JSON in the intent extra "model". onCreate inflates
 * the layout and runs the base setup. It then decodes that extra and builds the controller around
 * the model. Last it wires the click handlers and the version label. The controller is read lazily
 * from the base class field, so that field must be set before any click handler runs.
 */
package com.quabelio.miparte.ui.activities.menu

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import butterknife.BindView

import com.quabelio.miparte.R
import com.quabelio.miparte.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

class NavMenuAct : BaseAct() {

    //region Variables
    private lateinit var model: NavMenuActMdl
    /**
     * Resolved on first access, so it must not be read before initialize assigns baseController.
     */
    private val controller: NavMenuActCtrl by lazy { (baseController as NavMenuActCtrl) }

    /**
     * Nullable views bound by ButterKnife; the safe calls in populate skip any view that stays
     * null.
     */
    @BindView(R.id.ibClose) @JvmField var ibClose: ImageButton? = null
    @BindView(R.id.btnReports) @JvmField var btnReports: Button? = null
    @BindView(R.id.btnHistorial) @JvmField var btnHistorial: Button? = null
    @BindView(R.id.btnPush) @JvmField var btnPush: Button? = null
    @BindView(R.id.btnProfile) @JvmField var btnProfile: Button? = null
    @BindView(R.id.btnLicences) @JvmField var btnLicences: Button? = null
    @BindView(R.id.btnTerms) @JvmField var btnTerms: Button? = null
    @BindView(R.id.btnLogout) @JvmField var btnLogout: Button? = null
    @BindView(R.id.tvVersion) @JvmField var tvVersion: TextView? = null

    companion object {

        private val DEBUG_TAG = NavMenuAct::class.java.simpleName

        fun navigate(activity: AppCompatActivity, model: NavMenuActMdl = NavMenuActMdl()) {
            val intent = Intent(activity, NavMenuAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nav_menu)
        super.initialize(savedInstanceState)
        getIntentData()
        initialize()
        populate()
        setListeners()
    }

    private fun getIntentData() {
        // Without this extra, model stays uninitialized, and initialize throws when it reads it.
        if (intent.hasExtra("model")) {
            // Kotson's reified fromJson infers NavMenuActMdl from the type of the model field.
            model = Gson().fromJson(intent.extras!!.getString("model")!!)
        }
    }

    private fun initialize() {
        baseController = NavMenuActCtrl(this, model)
    }

    //region Populate
    fun populate() {
        ibClose?.setOnClickListener { controller.onCloseClick() }
        btnReports?.setOnClickListener { controller.onReportsClick() }
        btnHistorial?.setOnClickListener { controller.onHistorialClick() }
        btnPush?.setOnClickListener { controller.onPushClick() }
        btnProfile?.setOnClickListener{ controller.onProfileClick() }
        btnLicences?.setOnClickListener{ controller.onLicencesClick() }
        btnTerms?.setOnClickListener{ controller.onTermsClick() }
        btnLogout?.setOnClickListener { controller.onLogoutClick() }

        tvVersion?.text = "Versión 1.22"
    }

    private fun setListeners() {
    }

    //endregion

}
