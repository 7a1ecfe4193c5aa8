/*
 * Shows the current Parse user's username, full name and stored signature image. The edit menu
 * item or a tap on the signature area sends the user to the signature pad. onCreate reads the JSON
 * model from the intent, builds the UserPannelActCtrl that handles clicks and uploads, then fills
 * the views. When the activity resumes with a bitmap waiting in AppCtrl.instance.tempBitmap, the
 * controller uploads it and then calls populate again.
 */
package com.quabelio.miparte.ui.activities.userpannel

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import butterknife.BindView
import com.bumptech.glide.Glide
import com.quabelio.miparte.R
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.ui.activities.BaseAct
import com.quabelio.miparte.ui.activities.signaturePad.SignaturePadAct
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.parse.ParseFile
import com.parse.ParseUser

class UserPannelAct: BaseAct() {
    /**
     * Lazy cast of baseController; it must not be read before initialize() assigns a
     * UserPannelActCtrl, or the cast fails.
     */
    private val controller: UserPannelActCtrl by lazy { baseController as UserPannelActCtrl }

    @BindView(R.id.ivSignature) @JvmField var ivSignature: ImageView? = null
    @BindView(R.id.loadingSpinner) @JvmField var loadingSpinner: me.zhanghai.android.materialprogressbar.MaterialProgressBar? = null
    @BindView(R.id.lyNoSignature) @JvmField var lyNoSignature: CardView? = null
    @BindView(R.id.tvName) @JvmField var tvName: TextView? = null
    @BindView(R.id.tvUsername) @JvmField var tvUsername: TextView? = null

    private lateinit var model: UserPannelActMdl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_pannel)
        super.initialize(savedInstanceState)

        //Top bar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.let {
            setSupportActionBar(it)
            supportActionBar!!.setDisplayShowTitleEnabled(true)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setTitle(R.string.profile)
            it.setTitleTextColor(resources.getColor(R.color.black))
            it.setNavigationIcon(R.drawable.close_black)
        }

        // Order matters: the model must be read before the controller is built from it, and the
        // controller must exist before the listeners call into it.
        getIntentData()
        initialize()
        populate()
        setListeners()
    }

    // Top bar menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId){
            R.id.action_edit -> {
                SignaturePadAct.navigate(this)
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // A waiting bitmap is uploaded on each resume; updateSignature clears it at once, so a
        // second resume during the save finds nothing to send.
        if(AppCtrl.instance.tempBitmap != null) {
            controller.updateSignature()
        }
    }

    /**
     * Toggles rather than sets visibility, so calls must come in pairs: updateSignature flips it
     * one way, and the populate run from its save callback flips it back.
     */
    fun hideOrShowLoadingSpinner() {
        loadingSpinner?.let {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
            }
        }
    }

    private fun getIntentData() {
        if(intent.hasExtra("model")) {
            // model is lateinit, so with no "model" extra it stays unset and initialize() throws
            // when reading it; navigate always supplies the extra.
            model = Gson().fromJson(intent.extras!!.getString("model")!!)
        }
    }
    private fun initialize() {
        baseController = UserPannelActCtrl(this, model)
    }

    fun populate(){
        tvUsername?.let { tvUsername -> tvUsername.text = ParseUser.getCurrentUser().username }
        tvName?.let { tvName -> tvName.text = "${ParseUser.getCurrentUser()["name"]} ${ParseUser.getCurrentUser()["surname"]}" }
        // A user without a "signature" field makes the cast to ParseFile throw, which lands in the
        // catch and shows the add-signature card instead.
        try {
            lyNoSignature?.visibility = View.GONE
            val file = ParseUser.getCurrentUser()["signature"] as ParseFile
            Glide.with(this).load(file.url).into(ivSignature!!)
            hideOrShowLoadingSpinner()
        } catch (e: Exception) {
            lyNoSignature?.visibility = View.VISIBLE
            hideOrShowLoadingSpinner()
        }
    }

    private fun setListeners() {
        ivSignature?.setOnClickListener { controller.onSignatureClick() }
        lyNoSignature?.setOnClickListener { controller.onAddSignatureClick() }
    }

    companion object {
        private val DEBUG_TAG = UserPannelAct::class.java.simpleName
        /**
         * The model travels as a JSON string extra and is parsed back by getIntentData; the
         * default is an empty model.
         */
        fun navigate(activity: AppCompatActivity, model: UserPannelActMdl = UserPannelActMdl()) {
            val intent = Intent(activity, UserPannelAct::class.java)
            intent.putExtra("model", Gson().toJson(model))
            activity.startActivity(intent)
        }
    }
}
