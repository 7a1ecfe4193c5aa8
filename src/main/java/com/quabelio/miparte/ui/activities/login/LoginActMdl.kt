/*
 * Carries one optional value into LoginAct as Gson JSON.
 */
package com.quabelio.miparte.ui.activities.login

data class LoginActMdl(
        val item: Any? = null
)
