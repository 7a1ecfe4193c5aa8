/*
 * Shows the newest legal page in a WebView and, when the terms are new, lets the user accept or
 * reject them. navigate packs a LegalActMdl into a JSON extra, and onCreate decodes it, builds the
 * controller with it, configures the WebView and then asks the controller to load the page. The
 * toolbar close icon, the back key and the reject button all end in the controller's reject path.
 */
package com.quabelio.miparte.ui.activities.legal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.quabelio.miparte.R
import com.quabelio.miparte.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import kotlin.jvm.JvmField

class LegalAct : BaseAct() {

    /**
     * Resolved on first use, so it must not be read before initialize assigns baseController.
     */
    private val controller: LegalActCtrl by lazy { baseController as LegalActCtrl }

    @JvmField
    @BindView(R.id.lyButtons)
    var lyButtons: LinearLayout? = null

    @JvmField
    @BindView(R.id.btnAccept)
    var btnAccept: Button? = null

    @JvmField
    @BindView(R.id.btnReject)
    var btnReject: Button? = null

    @JvmField
    @BindView(R.id.webView)
    var webView: WebView? = null

    /**
     * Set only by getIntentData, which therefore must run before initialize and populate read it.
     */
    private lateinit var model: LegalActMdl

    private var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_legal)
        super.initialize(savedInstanceState)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        toolbar.setNavigationIcon(R.drawable.close_black)

        getIntentData()
        initialize()
        populate()
        setListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The close icon set above counts as rejecting the terms, not just leaving the screen.
            android.R.id.home -> {

                controller.onRejectClick()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun getIntentData() {
        if (intent.hasExtra("model")) {
            model = Gson().fromJson(intent.extras!!.getString("model")!!)
        }
    }

    fun initialize() {
        baseController = LegalActCtrl(this, model)
        mContext = this
    }

    fun populate() {

        // Accept and reject buttons appear only for new terms; otherwise the page is read-only.
        if (model.isNewLegal){
            lyButtons!!.visibility = View.VISIBLE
        }else{
            lyButtons!!.visibility = View.GONE
        }

        // Configure the WebView
        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = false
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webView!!.clearCache(true)

        // Disable cache
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Runs last because the controller's callback loads the page URL into this already
        // configured WebView.
        controller.getLastLegal()
    }

    fun setListeners(){
        btnAccept!!.setOnClickListener { controller.onAcceptClick() }
        btnReject!!.setOnClickListener { controller.onRejectClick() }
    }

    /**
     * super is not called, so back never simply closes the screen; it always rejects.
     */
    override fun onBackPressed() {

        controller.onRejectClick()
    }

    companion object {

        private val DEBUG_TAG = LegalAct::class.java.simpleName

        /**
         * The default model has isNewLegal false, so the page opens without buttons.
         */
        fun navigate(activity: AppCompatActivity, model: LegalActMdl = LegalActMdl()) {
            val i = Intent(activity, LegalAct::class.java)
            i.putExtra("model", Gson().toJson(model))
            activity.startActivity(i)
        }
    }

}
