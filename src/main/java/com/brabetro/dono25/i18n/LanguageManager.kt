package com.brabetro.dono25.i18n

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The app's language as a code that UzbekStrings.isLatinLangCode reads: "uz-latin" or "uz-cyrillic".
 */
object LanguageManager {
    private val language = MutableStateFlow("uz-latin")

    val currentLanguage: StateFlow<String> = language
}
