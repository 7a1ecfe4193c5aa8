/*
 * Login screen that reads a LoginActMdl from its intent as JSON and builds a LoginActCtrl around
 * it. It checks that both fields are non-blank before handing the click to the controller, which
 * signs in and chooses the next screen. The controller calls back into loginError, bannedError and
 * hideOrShowLoadingSpinner and reads the bound fields directly. At start, a background query
 * caches the first legal record in AppCtrl.
 */
package com.quabelio.miparte.ui.activities.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.quabelio.miparte.R
import com.quabelio.miparte.general.AppCtrl
import com.quabelio.miparte.parse.ParseQueries
import com.quabelio.miparte.ui.activities.BaseAct
import com.github.salomonbrys.kotson.fromJson
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.parse.GetCallback
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class LoginAct : BaseAct() {

    /**
     * The first read happens on the login click, after initialize() has assigned baseController,
     * so the cast sees a LoginActCtrl.
     */
    private val controller: LoginActCtrl by lazy {
        baseController as LoginActCtrl
    }
    companion object {
        private val DEBUG_TAG = LoginAct::class.java.simpleName
        /**
         * Writes the model as Gson JSON under the "model" extra, which getIntentData reads back.
         */
        fun navigate(activity: AppCompatActivity, model: LoginActMdl = LoginActMdl()) {
            val intent = Intent(activity, LoginAct::class.java).apply {
                this.putExtra("model", Gson().toJson(model))
            }
            activity.startActivity(intent)
        }
    }

    private lateinit var model: LoginActMdl


    @BindView(R.id.etUsername)
    @JvmField
    var etUsername: TextInputEditText? = null

    @BindView(R.id.etPassword)
    @JvmField
    var etPassword: TextInputEditText? = null

    @BindView(R.id.tiUsername)
    @JvmField
    var tiUsername: TextInputLayout? = null

    @BindView(R.id.tiPassword)
    @JvmField
    var tiPassword: TextInputLayout? = null

    @BindView(R.id.btnLogin)
    @JvmField
    var btnLogin: Button? = null


    @BindView(R.id.mpbLoading)
    @JvmField
    var mpbLoading: MaterialProgressBar? = null


    override fun onDestroy() {
        super.onDestroy()
        // The controller's timer thread ends with the screen.
        (baseController as? LoginActCtrl)?.timer?.cancel()
    }

    /**
     * The order matters: the model is read before initialize() passes it to the controller, and
     * listeners are attached last, once the controller they call exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        super.initialize(savedInstanceState)
        AppCtrl.instance.mActivity = this
        getIntentData()
        initialize()
        populate()
        setListeners()
    }

    private fun getIntentData() {
        if (intent.hasExtra("model")) {
            model = Gson().fromJson(this.intent.extras!!.getString("model"))
        }
    }


    private fun initialize() {
        baseController = LoginActCtrl(this, model)
        hideOrShowLoadingSpinner()
    }

    private fun populate() {
        // Errors are ignored, and only a successful result replaces AppCtrl's cached legal record.
        ParseQueries.legalQuery.getFirstInBackground(GetCallback { legal, e ->
            if (e == null) {
                AppCtrl.instance.lastLegal = legal
            }
        })
    }


    private fun setListeners() {
        btnLogin?.setOnClickListener {
            if (checkLogin()) {
                controller.onLoginClick()
            }
        }
    }

    /**
     * Clears old errors, then runs both checks so each blank field gets its own message. The
     * username check runs second, so when both fields are blank the focus goes to the username
     * field.
     */
    private fun checkLogin(): Boolean {
        tiUsername?.error = null
        tiPassword?.error = null

        // True means both fields passed.
        var valid: Boolean = true
        var focusView: View? = null
        if (!checkPassword()) {
            focusView = tiPassword
            valid = false
        }
        if (!checkName()) {
            focusView = tiUsername
            valid = false
        }

        if (!valid) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            return true
        }
        return false
    }
    private fun checkName(): Boolean {
        val name = etUsername?.text.toString()
        // Trimming drops every char at or below space, so input such as " \t" counts as empty and
        // shows the required-field error.
        return if (name.trim { it <= ' ' }.isEmpty()) {
            tiUsername?.error = getString(R.string.field_required)
            false
        } else {
            true
        }
    }

    private fun checkPassword(): Boolean {
        val password = etPassword?.text.toString()
        return if (password.trim { it <= ' ' }.isEmpty()) {
            tiPassword?.error = getString(R.string.field_required)
            false
        } else {
            true
        }
    }

    /**
     * Called from the controller's failed-login callback. The toggle here hides the spinner that
     * loginUser made visible.
     */
    fun loginError() {
        tiUsername?.error = getString(R.string.login_error)
        hideOrShowLoadingSpinner()
    }

    fun bannedError() {
        tiUsername?.error = getString(R.string.banned_error)
        hideOrShowLoadingSpinner()
    }

    /**
     * Each call flips the visibility: VISIBLE becomes GONE, and anything else becomes VISIBLE.
     * Show and hide calls must therefore pair up for the spinner to end hidden. runOnUiThread lets
     * Parse callbacks call this from any thread.
     */
    fun hideOrShowLoadingSpinner() {
        this@LoginAct.runOnUiThread  {
            if (mpbLoading?.visibility == View.VISIBLE){
                mpbLoading?.visibility = View.GONE
            }else{
                mpbLoading?.visibility = View.VISIBLE
            }

        }
    }
}
