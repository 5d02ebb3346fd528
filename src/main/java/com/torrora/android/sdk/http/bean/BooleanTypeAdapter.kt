package com.torrora.android.sdk.http.bean

import com.qg.gson.TypeAdapter
import com.qg.gson.stream.JsonReader
import com.qg.gson.stream.JsonToken
import com.qg.gson.stream.JsonWriter
import java.io.IOException

/**
 * Reads a server flag sent as 1/0, "1"/"true" or a JSON boolean; anything else is false.
 */
class BooleanTypeAdapter : TypeAdapter<Boolean?>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader): Boolean {
        return try {
            when (reader.peek()) {
                JsonToken.BOOLEAN -> reader.nextBoolean()
                JsonToken.NUMBER -> reader.nextInt() == 1
                JsonToken.STRING -> reader.nextString().let { it == "1" || it == "true" }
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
        writer.value(if (value == true) 1 else 0)
    }
}
