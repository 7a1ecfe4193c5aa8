/*
 * Mutable holder that pairs a name with a nullable seek_value string.
 */
package com.quabelio.miparte.utils

class Property(var name: String, var seek_value:String?) {

}
