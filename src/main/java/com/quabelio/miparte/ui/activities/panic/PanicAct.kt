/*
 * Shows a web page in a WebView, with the URL carried in a PanicActMdl that travels through the
 * launching intent as a Gson JSON string under the "model" key. navigate writes that string, and
 * onCreate reads it back and builds a PanicActCtrl around it. It then raises the panicShowing flag
 * on AppCtrl and loads the page with JavaScript on and caching off.
 */
package com.quabelio.miparte.ui.activities.panic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.quabelio.miparte.R
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson

class PanicAct : BaseAct() {

    companion object {
        private val DEBUG_TAG: String = PanicAct::class.java.simpleName

        fun navigate(activity: AppCompatActivity, model: PanicActMdl = PanicActMdl()) {
            val intent = Intent(activity, PanicAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }

    private lateinit var model: PanicActMdl
    @BindView(R.id.webView) @JvmField var webView: WebView? = null

    private val controller: PanicActCtrl by lazy { baseController as PanicActCtrl }
    private var mContext: Context? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panic)
        super.initialize(savedInstanceState)

        // getIntentData must run first, because initialize and populate both read the lateinit
        // model.
        getIntentData()
        initialize()
        populate()
        setListeners()
    }

    private fun getIntentData() {
        if (intent.hasExtra("model")) {
            val gson = Gson()
            model = gson.fromJson(intent.extras!!.getString("model"))
        }
    }

    fun initialize() {
        baseController = PanicActCtrl(this, model)
        AppCtrl.instance.panicShowing = true
        mContext = this
    }

    fun populate() {
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.builtInZoomControls = false
        webView?.settings?.useWideViewPort = true
        webView?.settings?.loadWithOverviewMode = true
        // The cache is cleared and then LOAD_NO_CACHE is set, so each load fetches the page from
        // the network instead of reusing an earlier copy.
        webView?.clearCache(true)
        webView?.settings?.cacheMode = (WebSettings.LOAD_NO_CACHE)
        webView?.loadUrl(model.url)
    }

    /**
     * super is not called, so this activity is not finished. Starting the home launcher in a new
     * task moves the app to the background and leaves the page open.
     */
    override fun onBackPressed() {
        val intent: Intent = Intent(Intent.ACTION_MAIN) //android.intent.action.MAIN
        intent.addCategory(Intent.CATEGORY_HOME) //android.intent.category.HOME
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK //Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    fun setListeners() {

    }
}
