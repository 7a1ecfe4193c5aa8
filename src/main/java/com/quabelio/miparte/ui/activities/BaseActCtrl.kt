/*
 * Base controller pairing an activity with a model; its result and permission callbacks do nothing
 * unless a subclass overrides them.
 */
package com.quabelio.miparte.ui.activities

import android.content.Intent

abstract class BaseActCtrl(val _view: BaseAct, val _model: Any) {

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

    }
}
