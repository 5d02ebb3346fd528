/*
 * Reads a JSON value as an Int, turning nulls, unparsable strings, other token types and caught
 * parse errors into 0. Writing emits 0 for null, so this adapter never produces or writes a JSON
 * null.
 */
package com.torrora.android.sdk.http.bean

import com.qg.gson.TypeAdapter
import com.qg.gson.stream.JsonReader
import com.qg.gson.stream.JsonToken
import com.qg.gson.stream.JsonWriter
import java.io.IOException

class SafeIntAdapter : TypeAdapter<Int?>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader): Int {
        return try {
            when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    0
                }
                // Quoted numbers are accepted: "42" gives 42, while "abc" or "4.5" gives 0.
                JsonToken.STRING -> reader.nextString().toIntOrNull() ?: 0
                JsonToken.NUMBER -> reader.nextInt()
                else -> {
                    reader.skipValue()
                    0
                }
            }
        } catch (e: Exception) {
            // Consumes the value that failed to parse before returning 0.
            reader.skipValue()
            0
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: Int?) {
        writer.value(value ?: 0)
    }
}
