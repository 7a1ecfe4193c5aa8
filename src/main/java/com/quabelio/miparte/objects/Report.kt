/*
 * Holds one report as an immutable data class, and Gson maps each property to the JSON key in its
 * SerializedName annotation. Linked records stay Parse objects, users and files, accessories stay
 * an org.json JSONArray, and times and dates are plain strings.
 */
package com.quabelio.miparte.objects

import com.google.gson.annotations.SerializedName
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseUser
import org.json.JSONArray

/**
 * The key times maps to the property time, and every other key matches its property name. No
 * property is nullable.
 */
data class Report(
    @SerializedName("objectId") val objectId: String,
    @SerializedName("times") val time: String,
    @SerializedName("client") val client: ParseObject,
    @SerializedName("vehicles") val vehicles: ParseObject,
    @SerializedName("machine") val machine: ParseObject,
    @SerializedName("accessories") val accessories: JSONArray,
    @SerializedName("work") val work: ParseObject,
    @SerializedName("description") val description: String,
    @SerializedName("observations") val observations: String,
    @SerializedName("svName") val svName: String,
    @SerializedName("svSignature") val svSignature: ParseFile,
    @SerializedName("sended") val sended: Boolean,
    @SerializedName("type") val type: String,
    @SerializedName("user") val user: ParseUser,
    @SerializedName("image") val image: ParseFile,
    @SerializedName("trips") val trips: Int,
    @SerializedName("isBanned") val isBanned: Boolean,
    @SerializedName("project") val project: ParseObject,
    @SerializedName("date") val date: String
)
