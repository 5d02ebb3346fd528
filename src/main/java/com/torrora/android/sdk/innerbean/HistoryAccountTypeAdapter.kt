/*
 * Reads and writes a list of account strings that the JSON carries as a string holding an encoded
 * JSON array, so a nested Gson parses or builds that inner array.
 */
package com.torrora.android.sdk.innerbean

import com.qg.gson.Gson
import com.qg.gson.TypeAdapter
import com.qg.gson.reflect.TypeToken
import com.qg.gson.stream.JsonReader
import com.qg.gson.stream.JsonToken
import com.qg.gson.stream.JsonWriter

class HistoryAccountTypeAdapter : TypeAdapter<ArrayList<String>?>() {

    override fun read(`in`: JsonReader): ArrayList<String> {
        return when (`in`.peek()) {
            JsonToken.NULL -> {
                return ArrayList()
            }

            JsonToken.STRING -> {
                // The account list is stored as a JSON array encoded inside a string
                val string = `in`.nextString()
                // A string of two characters or fewer, such as "[]" or "", gives an empty list
                // without being parsed.
                if (string.length > 2) {
                    val type = object : TypeToken<ArrayList<String>>() {}.type
                    return Gson().fromJson(string, type)
                }
                return ArrayList()
            }

            else -> ArrayList()

        }
    }

    override fun write(out: JsonWriter, value: ArrayList<String>?) {
        if (value == null) {
            // A null list is written as an empty string, and read turns that string back into an
            // empty list.
            out.value("")
        } else {
            out.value(Gson().toJson(value))
        }
    }
}
