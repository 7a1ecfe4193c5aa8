/*
 * Base activity that provides an empty menu, up-button handling, ButterKnife binding and a live
 * query lifecycle. Subclasses call initialize to bind views. Each onResume calls update, which
 * connects the shared live query client from AppCtrl, then setUpLiveQuery. onDestroy unbinds views
 * and then calls destroyLiveQuery.
 */
package com.quabelio.miparte.ui.activities

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import butterknife.ButterKnife
import butterknife.Unbinder

import com.quabelio.miparte.R
import com.quabelio.miparte.general.AppCtrl
import com.parse.livequery.ParseLiveQueryClient

abstract class BaseAct : AppCompatActivity() {

    /**
     * Reading this before initialize has run throws UninitializedPropertyAccessException.
     */
    protected lateinit var mInstance: BaseAct
    protected lateinit var baseController: BaseActCtrl
    
    protected var unbinder: Unbinder? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.none, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home/up button simply closes this activity.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        Log.d(DEBUG_TAG, "onResume()")

        super.onResume()

        // update runs first so the live query client is connected before subclasses subscribe in
        // setUpLiveQuery.
        update()
        setUpLiveQuery()
    }

    override fun onDestroy() {
        Log.d(DEBUG_TAG, "onDestroy()")

        super.onDestroy()

        // Stays null if initialize was never called, so unbinding is skipped.
        if (unbinder != null)
            unbinder!!.unbind()

        destroyLiveQuery()
    }

    protected open fun initialize(savedInstanceState: Bundle? = null) {

        mInstance = this

        unbinder = ButterKnife.bind(mInstance)

    }

    open fun update() {
        // Subclasses that override update should call super, or the live query client is not
        // reconnected on resume.
        liveQueryClient.connectIfNeeded()
    }

    open fun setUpLiveQuery(){}

    open fun destroyLiveQuery(){}

    val liveQueryClient: ParseLiveQueryClient
        get() = AppCtrl.instance.getLiveQueryClient()

    companion object {
        private val DEBUG_TAG = BaseAct::class.java.simpleName
    }

}
