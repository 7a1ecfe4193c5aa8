/*
 * Lists sent push notifications in a RecyclerView, with a loading spinner and an empty-state
 * layout. navigate passes a PushHistoryActMdl as Gson JSON under the "model" key. onCreate sets up
 * the toolbar, restores the model, builds a PushHistoryActCtrl and asks it to fill the list. The
 * controller loads the data in the background and then calls back into hideOrShowLoadingSpinner,
 * hideEmptyLayout or showEmptyLayout.
 */
package com.quabelio.miparte.ui.activities.push

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.quabelio.miparte.R
import com.quabelio.miparte.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class PushHistoryAct : BaseAct() {

    companion object {
        private val DEBUG_TAG: String = PushHistoryAct::class.java.simpleName

        fun navigate(activity: AppCompatActivity, model: PushHistoryActMdl = PushHistoryActMdl()) {
            val intent = Intent(activity, PushHistoryAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }

    private lateinit var model: PushHistoryActMdl
    @BindView(R.id.rvList) @JvmField var rvList: RecyclerView? = null
    @BindView(R.id.tvEmpty) @JvmField var tvEmpty: TextView? = null
    @BindView(R.id.lyEmpty) @JvmField var lyEmpty: RelativeLayout? = null
    @BindView(R.id.mpbLoading) @JvmField var mpbLoading : MaterialProgressBar? = null

    /**
     * This is a lazy cast of baseController, so it is valid only after initialize has assigned a
     * PushHistoryActCtrl and must not be read earlier in onCreate.
     */
    private val controller: PushHistoryActCtrl by lazy { baseController as PushHistoryActCtrl}


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_history)
        super.initialize(savedInstanceState)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.sent_pushes)

        toolbar.setTitleTextColor(resources.getColor(R.color.black))
        toolbar.setNavigationIcon(R.drawable.close_black)

        // Order matters here: the model must be parsed before initialize builds the controller,
        // and the controller must exist before populate calls populateList.
        getIntentData()
        initialize()
        populate()
        setListeners()
    }

    override fun onResume() {
        super.onResume()

    }

    private fun getIntentData() {
        if (intent.hasExtra("model")) {
            val gson = Gson()
            model = gson.fromJson(intent.extras!!.getString("model"))
        }
    }

    private fun initialize() {
        baseController = PushHistoryActCtrl(this, model)
    }

    private fun populate() {
        tvEmpty?.text = getString(R.string.empty_push)
        controller.populateList()
    }

    /**
     * Flips the spinner instead of setting a given state: visible becomes gone, and any other
     * state becomes visible. A null spinner is left alone. Each call undoes the previous one, so
     * callers must know the current state. Posting to the UI thread lets it be called from outside
     * the main thread.
     */
    fun hideOrShowLoadingSpinner() {
        runOnUiThread {
            if (mpbLoading != null && mpbLoading!!.visibility == View.VISIBLE) {
                mpbLoading?.visibility = View.GONE
            } else {
                mpbLoading?.visibility = View.VISIBLE
            }
        }
    }

    fun hideEmptyLayout() {
        lyEmpty?.visibility = View.GONE
    }

    fun showEmptyLayout() {
        lyEmpty?.visibility = View.VISIBLE
    }

    private fun setListeners() {

    }
}
