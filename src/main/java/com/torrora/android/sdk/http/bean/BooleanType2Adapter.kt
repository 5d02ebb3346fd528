package com.torrora.android.sdk.http.bean

import com.qg.gson.TypeAdapter
import com.qg.gson.stream.JsonReader
import com.qg.gson.stream.JsonToken
import com.qg.gson.stream.JsonWriter
import java.io.IOException

/**
 * Reads a server flag whose true value is 2 (sent as a number or string); a JSON boolean is kept.
 */
class BooleanType2Adapter : TypeAdapter<Boolean?>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader): Boolean {
        return try {
            when (reader.peek()) {
                JsonToken.BOOLEAN -> reader.nextBoolean()
                JsonToken.NUMBER -> reader.nextInt() == 2
                JsonToken.STRING -> reader.nextString().let { it == "2" }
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
        writer.value(if (value == true) 2 else 0)
    }
}
