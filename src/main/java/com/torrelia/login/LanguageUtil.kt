/*
 * Saves and applies the app's display language. From Android 13, setAppLanguage hands the tag to
 * the system LocaleManager. On older versions, applyCurrentLanguage must be called on the context
 * whose resources should change; it rebuilds that context's configuration from ConfigReader's
 * client language.
 */
package com.torrelia.login

import android.app.LocaleManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import android.util.Log
import java.util.Locale

object LanguageUtil {

    @JvmStatic
    fun applyCurrentLanguage(context: Context) {
        // From Android 13 this does nothing, because setAppLanguage has already set the per-app
        // locale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            updateResources(context)
        }
    }

    @JvmStatic
    fun setAppLanguage(context: Context, language: String) {
        Log.d("GSLanguageUtil", "setAppLanguage: language = $language")
        // An empty tag returns before anything is saved or applied.
        if (TextUtils.isEmpty(language)) return

        saveLanguage(context, language)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val lm = context.getSystemService(LocaleManager::class.java)
            lm.applicationLocales = LocaleList.forLanguageTags(language)
        }
    }

    private fun updateResources(ctx: Context?) {
        ctx ?: return
        val lang = ConfigReader.getClientLang()
        Log.d("GSLanguageUtil", "updateResources: language = $lang")

        // Locale(lang) treats the whole tag as a language, so the Chinese region tags are mapped
        // to locales with an explicit region, and zh-mo shares the Hong Kong locale.
        var locale = Locale(lang)
        when (lang!!.lowercase()) {
            "zh-cn" -> locale = Locale.CHINA
            "zh-tw" -> locale = Locale.TAIWAN
            "zh-hk", "zh-mo" -> locale = Locale("zh", "HK")
        }

        // Changing the JVM default as well makes locale-dependent formatting follow the chosen
        // language.
        Locale.setDefault(locale)
        val config = Configuration(ctx.resources.configuration)
        config.setLocale(locale)
        ctx.resources.updateConfiguration(config, ctx.resources.displayMetrics)
        ctx.createConfigurationContext(config)
    }

    private fun saveLanguage(context: Context, language: String) {
        ActivityHelper.putPref(context, "gs_common_prefs", "app_language", language)
    }
}
