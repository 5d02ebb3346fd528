/*
 * Gson adapters that turn loosely typed server flags into booleans. FlagAdapter holds the logic
 * for a configurable true value, and the subclasses only choose that value. A bad or unexpected
 * token reads as false instead of failing the whole parse.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.TypeAdapter
import com.qg.gson.stream.JsonReader
import com.qg.gson.stream.JsonToken
import com.qg.gson.stream.JsonWriter
import java.io.IOException

/**
 * Reads a server flag sent as 1/0, "1"/"true" or a JSON boolean; anything else is false.
 */
class BooleanTypeAdapter : FlagAdapter(1)

/**
 * Reads a server flag whose true value is [trueValue], sent as a number or a string ("true" counts
 * too); a JSON boolean is kept, anything else is false.
 */
open class FlagAdapter(private val trueValue: Int) : TypeAdapter<Boolean?>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader): Boolean {
        return try {
            when (reader.peek()) {
                JsonToken.BOOLEAN -> reader.nextBoolean()
                // Example with trueValue 1: 1 reads true, while 0 or 2 read false; with trueValue
                // 0, as in BooleanType0Adapter, only 0 reads true.
                JsonToken.NUMBER -> reader.nextInt() == trueValue
                // The string "true" counts as true for every true value, so it reads true even
                // where 0 or 2 is the true value.
                JsonToken.STRING -> reader.nextString().let { it == trueValue.toString() || it == "true" }
                JsonToken.NULL -> {
                    reader.nextNull()
                    false
                }
                else -> {
                    reader.skipValue()
                    false
                }
            }
        } catch (e: Exception) {
            reader.skipValue()
            false
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: Boolean?) {
        // False is written as 0, or as 1 when the true value is 0, so a written value reads back
        // the same; for example, with trueValue 2, true is written as 2 and false as 0. A null
        // value is written as false.
        writer.value(if (value == true) trueValue else if (trueValue == 0) 1 else 0)
    }
}
