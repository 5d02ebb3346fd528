/*
 * A Gson adapter that reads loosely typed numeric fields as longs and falls back to 0 for anything
 * it cannot read.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.TypeAdapter
import com.qg.gson.stream.JsonReader
import com.qg.gson.stream.JsonToken
import com.qg.gson.stream.JsonWriter
import java.io.IOException

/**
 * Reads a long sent as a number (a fraction is cut) or a string; null and anything else give 0.
 */
class LongTypeAdapter : TypeAdapter<Long?>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader): Long {
        return try {
            when (reader.peek()) {
                // Example: 3.9 reads as 3 and -3.9 as -3, because toLong cuts toward zero; values
                // outside Long's range clamp to its maximum or minimum.
                JsonToken.NUMBER -> reader.nextDouble().toLong()
                // A string must hold a whole number: "42" gives 42, while "4.2" or "abc" gives 0.
                JsonToken.STRING -> reader.nextString().toLongOrNull() ?: 0
                JsonToken.NULL -> {
                    reader.nextNull()
                    0
                }
                else -> {
                    reader.skipValue()
                    0
                }
            }
        } catch (e: Exception) {
            reader.skipValue()
            0
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: Long?) {
        // A null value is written as 0, so a null does not survive a write followed by a read.
        writer.value(value ?: 0)
    }
}
