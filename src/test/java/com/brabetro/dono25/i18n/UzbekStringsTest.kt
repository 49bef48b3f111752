/*
 * Checks the Uzbek string table: how the language code picks the script and how placeholders are
 * filled.
 */
package com.brabetro.dono25.i18n

import org.junit.Assert.assertEquals
import org.junit.Test

class UzbekStringsTest {
    /**
     * The code is matched case-sensitively, so upper case and null fall back to Latin; an unknown
     * key comes back as the key itself.
     */
    @Test fun onlyTheExactCyrillicCodeSelectsCyrillic() {
        assertEquals("Yuklashda xato", UzbekStrings.getByLangCode("error_loading", "uz-latin"))
        assertEquals("Юклашда хато", UzbekStrings.getByLangCode("error_loading", "uz-cyrillic"))
        assertEquals("Yuklashda xato", UzbekStrings.getByLangCode("error_loading", "UZ-CYRILLIC"))
        assertEquals("Yuklashda xato", UzbekStrings.getByLangCode("error_loading", null))
        assertEquals("no_such_key", UzbekStrings.get("no_such_key", latin = false))
    }

    @Test fun getFormattedFillsPlaceholders() {
        assertEquals("Очиб бўлмади: Telegram", UzbekStrings.getFormatted("cannot_open", mapOf("label" to "Telegram"), latin = false))
        // A placeholder missing from the map stays as written, and omitting latin gives the Latin
        // text.
        assertEquals("\$callTarget raqamiga qo'ng'iroq qilamizmi?", UzbekStrings.getFormatted("call_text", mapOf("label" to "x")))
    }
}
