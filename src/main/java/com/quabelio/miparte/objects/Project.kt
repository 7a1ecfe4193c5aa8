package com.quabelio.miparte.objects

import com.google.gson.annotations.SerializedName

/**
 * Gson maps JSON keys with the same names onto five read-only strings, so a change needs a new
 * instance, for example through copy.
 */
data class Project(
    @SerializedName("objectId")                 val objectId: String,
    @SerializedName("name")                     val name: String,
    @SerializedName("logoKey")                  val logoKey: String,
    @SerializedName("logoData")                 val logoData: String,
    @SerializedName("slug")                     val slug: String
)
