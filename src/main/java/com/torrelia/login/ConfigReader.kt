/*
 * Reads the game's manifest meta-data once, caches it, and serves settings as strings or booleans.
 * It also holds small helpers for the version name, the server language tag, MD5 password hashing,
 * the EEA country check and error logging. Every settings read calls prepare first.
 */
package com.torrelia.login

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import java.security.MessageDigest
import java.util.Locale

/**
 * Reads the SDK's settings: the meta-data the game puts in its manifest.
 */
object ConfigReader {

    /**
     * Null until the first prepare. After that it holds a Bundle for the rest of the process,
     * which is empty if the lookup failed.
     */
    private var metaData: Bundle? = null

    /** Loads the settings once; every reader calls it. */
    fun prepare(context: Context) {
        if (metaData != null) return
        metaData = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: Bundle()
    }

    /** A setting the manifest does not hold reads as "". */
    fun getString(context: Context, key: String): String {
        prepare(context)
        // Any stored type is turned into text, so an integer meta-data value 5 reads as "5".
        return metaData?.get(key)?.toString() ?: ""
    }

    fun getBoolean(context: Context?, key: String): Boolean {
        if (context == null) return false
        val value = getString(context, key)
        // A manifest value true is stored as a Boolean and reads back as "true". "TRUE", "yes" or
        // a missing key give false.
        return value == "true" || value == "1"
    }

    fun getVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /** The language the server answers in, e.g. "en" or "zh-TW". */
    fun getClientLang(): String {
        val locale = Locale.getDefault()
        // Only Chinese keeps its region: zh_TW gives "zh-TW", zh with no country gives "zh", and
        // en_US gives "en".
        return if (locale.country.isEmpty() || locale.language != "zh") locale.language
        else locale.language + "-" + locale.country
    }

    /** Passwords go to the server as the MD5 of what the player typed, never in clear. */
    fun encrypt(password: String): String = getMD5Str(password)

    /**
     * Each of MD5's 16 digest bytes becomes two lowercase hex digits, so the result is always 32
     * characters.
     */
    fun getMD5Str(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** Countries where the EU's Digital Markets Act applies (the EEA). */
    fun isDmaCountry(countryCode: String?): Boolean = countryCode?.uppercase() in DMA_COUNTRIES

    fun report(event: String, message: String?) {
        Log.e("GSConfig", "$event: $message")
    }

    /**
     * Matched after upper-casing, so "de" counts like "DE". A null code is not in the set.
     */
    private val DMA_COUNTRIES = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
        "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"
    )
}
