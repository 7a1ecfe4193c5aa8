/*
 * Holds a user profile, and Gson maps each property to its annotated JSON key.
 */
package com.quabelio.miparte.objects

import com.google.gson.annotations.SerializedName
import com.parse.ParseFile

/**
 * Only name and signature can be reassigned, and only signature may be null.
 */
data class User (
    @SerializedName("username") val username: String,
    @SerializedName("isBanned") val isBanned: Boolean,
    @SerializedName("name") var name: String,
    @SerializedName("surname") val surname: String,
    @SerializedName("isManager") val isManager: Boolean,
    @SerializedName("signature") var signature: ParseFile?,
)
