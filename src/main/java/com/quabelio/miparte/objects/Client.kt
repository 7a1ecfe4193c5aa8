package com.quabelio.miparte.objects

import com.google.gson.annotations.SerializedName

/**
 * Gson fills this from JSON keys with the same names; works is a var, so the Work list can be
 * replaced after parsing.
 */
data class Client(
        @SerializedName("objectId")             val objectId: String,
        @SerializedName("name")                 val name: String,
        @SerializedName("isBanned")             val isBanned: Boolean,
        @SerializedName("works")                var works: ArrayList<Work>
)
