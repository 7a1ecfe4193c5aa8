/*
 * Screen listing the current user's sent reports. navigate passes the model as a JSON extra.
 * onCreate restores it, builds the controller around it and asks the controller to load the list.
 * The controller later updates the view through the public spinner and empty-layout methods.
 */
package com.quabelio.miparte.ui.activities.history

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.quabelio.miparte.R
import com.quabelio.miparte.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class HistoryAct: BaseAct() {

    companion object {
        private val DEBUG_TAG: String = HistoryAct::class.java.simpleName

        /**
         * Gson writes the model as a JSON string under the "model" key, which getIntentData reads
         * back. The default model has an empty list and loaded false.
         */
        fun navigate(activity: AppCompatActivity, model: HistoryActMdl = HistoryActMdl()) {
            val intent = Intent(activity, HistoryAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }

    /**
     * The cast runs lazily on first use, so it must come after initialize has set baseController
     * to a HistoryActCtrl.
     */
    private val controller: HistoryActCtrl by lazy {
        baseController as HistoryActCtrl
    }

    private lateinit var model: HistoryActMdl
    private lateinit var linearLayoutManager: LinearLayoutManager
    @BindView(R.id.rvList)     @JvmField var rvList: RecyclerView? = null
    @BindView(R.id.lyEmpty)    @JvmField var lyEmpty: RelativeLayout? = null
    @BindView(R.id.tvEmpty)    @JvmField var tvEmpty: TextView? = null
    @BindView(R.id.mpbLoading) @JvmField var mpbLoading: MaterialProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_report_history)

        super.initialize(savedInstanceState)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        supportActionBar!!.setTitle(R.string.sent_historial)
        toolbar.setTitleTextColor(resources.getColor(R.color.black))

        toolbar.setNavigationIcon(R.drawable.close_black)

        // Order matters: the model must be read before initialize hands it to the controller, and
        // populate uses the controller that initialize creates.
        getIntentData()
        initialize()
        populate()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun getIntentData() {
        // Without this extra, the lateinit model stays unset and initialize throws on reading it.
        // navigate always supplies the extra.
        if(intent.hasExtra("model")) {
            model = Gson().fromJson(intent.extras.getString("model"))
        }
    }

    private fun initialize() {
        baseController = HistoryActCtrl(this, model)

        linearLayoutManager = LinearLayoutManager(this)
        rvList?.layoutManager = linearLayoutManager
    }

    private fun populate() {
        // The empty-state text is set before loading starts, so it is ready whichever branch the
        // controller's callback takes.
        tvEmpty?.text = getString(R.string.empty_history)
        controller.populateList()
    }

    // Toggles the loading spinner between visible and gone
    fun hideOrShowLoadingSpinner() {
        runOnUiThread{
            // A null spinner falls to the else branch, where the safe call does nothing.
            if(mpbLoading != null && mpbLoading!!.visibility == View.VISIBLE) {
                mpbLoading?.visibility = View.GONE
            }else {
                mpbLoading?.visibility = View.VISIBLE
            }
        }
    }

    private fun setListeners(){

    }

    fun hideEmptyLayout(){
        lyEmpty?.visibility = View.GONE
    }

    fun showEmptyLayout(){
        lyEmpty?.visibility = View.VISIBLE
    }


}
