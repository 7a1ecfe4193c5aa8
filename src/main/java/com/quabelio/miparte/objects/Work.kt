/*
 * Holds a work entry's id, name and banned flag under matching Gson JSON keys.
 */
package com.quabelio.miparte.objects

import com.google.gson.annotations.SerializedName

data class Work(
    @SerializedName("objectId") val objectId: String,
    @SerializedName("name") val name: String,
    @SerializedName("isBanned") val isBanned: Boolean,
)
