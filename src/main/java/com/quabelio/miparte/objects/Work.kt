package com.quabelio.miparte.objects

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "isBanned" fills the property named inBanned here.
 */
data class Work(
    @SerializedName("objectId") val objectId: String,
    @SerializedName("name") val name: String,
    @SerializedName("isBanned") val inBanned: Boolean,
)
