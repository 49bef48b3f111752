/*
 * Serves the app's Uzbek interface text in Latin and Cyrillic script from two fixed tables keyed
 * by string identifiers. Callers either pass a Boolean choosing the script to get, or a language
 * code to getByLangCode, which turns the code into that Boolean through isLatinLangCode.
 * getFormatted builds on get by swapping "$name" markers in the looked-up text for caller-supplied
 * values. The tables are read-only maps built once with the object, so nothing is mutated after
 * start-up and calls can come in any order. A key found in neither table comes back as the key
 * text itself rather than failing.
 */
package com.brabetro.dono25.i18n

/**
 * A Kotlin object, so both tables are built once, on first access, and shared by every caller.
 */
object UzbekStrings {
    /**
     * Latin-script table. Some values carry literal "$name" markers (escaped as "\$" so Kotlin
     * does not interpolate them here), which getFormatted later replaces. The "\n" inside the
     * language labels splits them onto two lines wherever they are shown.
     */
    val UZBEK_LATIN = mapOf(
        "menu_title" to "Menyu",
        "about" to "Biz haqimizda",
        "hosts" to "Ijodiy jamoa",
        "program" to "Dasturlar",
        "streams" to "Jonli efirlar",
        "settings" to "Sozlamalar",
        "write_on_air" to "Efirga yozish",
        "uzbek_latin_label" to "O'zbekcha\nLotin",
        "uzbek_cyrillic_label" to "O'zbekcha\nKiril",
        "open_telegram_title" to "Efirga yozish",
        "open_telegram_text" to "Muloqot uchun Telegram kanaliga o‘tamizmi?",
        "open_telegram_button" to "Telegramni ochish",
        "telegram_open_error" to "Telegramni ochib bo'lmadi",
        "sidebarAlertTitle" to "Efirga yozish",
        "sidebarAlertMessage" to "Muloqot uchun Telegram kanaliga o‘tamizmi?",
        "openTelegram" to "Telegramni ochish",
        "call_title" to "Qo’ng’iroq qilish",
        "call_text" to "\$callTarget raqamiga qo'ng'iroq qilamizmi?",
        "call_button" to "Qo'ng'iroq",
        "phone_open_error" to "Telefonni ochib bo'lmadi",
        "phoneAlertTitle" to "Qo’ng’iroq qilish",
        "phoneAlertMessage" to "\$phone raqamiga qo'ng'iroq qilamizmi?",
        "callPhoneLabel" to "Qo'ng'iroq",
        "emailAlertTitle" to "Pochta ochilsinmi?",
        "emailAlertMessage" to "\$email manzili uchun pochta dasturini ochamizmi?",
        "writeEmail" to "Yozish",
        "cancel" to "Bekor qilish",
        "retry" to "Qayta urinib ko'rish",
        "share" to "Ulashish",
        "update_alert_title" to "Yangi versiya mavjud",
        "update_alert_message" to "Ilovaning yangi versiyasi Google Play'da mavjud. O'rnatasizmi?",
        "update_decline" to "Rad etish",
        "update_install" to "O'rnatish",
        "hosts_header" to "Ijodiy jamoa",
        "hosts_unavailable" to "Hozircha Ijodiy jamoa ro'yxati mavjud emas",
        "host_about" to "Diktor haqida",
        "on_air" to "Qachon efirda",
        "experience_label" to "Tajriba",
        "focus_label" to "Fokus",
        "social_section" to "Ijtimoiy tarmoqlar",
        "about_station_title" to "Biz haqimizda",
        "opening_video_browser" to "Videoni brauzerda ochyapmiz...",
        "follow_us" to "Bizni kuzating",
        "socials_unavailable" to "Ijtimoiy tarmoqlar mavjud emas",
        "schedule_title" to "Efir dasturi",
        "schedule_loading" to "Jadval yuklanmoqda...",
        "schedule_empty" to "Tanlangan kun uchun jadval yo'q",
        "monday" to "Dushanba",
        "tuesday" to "Seshanba",
        "wednesday" to "Chorshanba",
        "thursday" to "Payshanba",
        "friday" to "Juma",
        "saturday" to "Shanba",
        "sunday" to "Yakshanba",
        "email_label" to "Elektron pochta",
        "phone_label" to "Telefon",
        "artist_label" to "Ijrochi",
        "video_label" to "Video",
        "streams_title" to "Strimlar/Video",
        "streams_unavailable" to "Mavjud strimlar yo'q",
        "untitled" to "Sarlavha yo'q",
        "description_label" to "Tavsif",
        "playback_time" to "Efirdagi vaqt",
        "track_description_title" to "Trek haqida",
        "track_description_body" to "Ushbu trek haqida ma'lumot shu yerda ko'rsatiladi",
        "timer_finished" to "Taymer tugadi - pleyer to'xtadi",
        "video_unavailable" to "Video translatsiya mavjud emas",
        "stream_load_error" to "Translyatsiyani yuklashda xato",
        "cannot_open" to "Ochib bo'lmadi: \$label",
        "video_player_title" to "Videopleyer",
        "fullscreen_cd" to "Butun ekran",
        "close_cd" to "Yopish",
        "exit_fullscreen_cd" to "To'liq ekranni yakunlash",
        "stream_link_load_failed" to "Translyatsiya linkini yuklab bo'lmadi",
        "try_later" to "Keyinroq urinib ko'ring",
        "youtube_open_failed" to "YouTube ni ochib bo'lmadi",
        "video_load_error" to "Videoni yuklashda xato",
        "cannot_load_video" to "Video yuklab bo'lmadi",
        "sleep_timer_title" to "Taymer",
        "start" to "Start",
        "stop" to "Stop",
        "rotate_to_increase" to "Soat yo'nalishi bo'yicha aylantiring vaqtni oshirish uchun",
        "playlist_title" to "Pleylist",
        "track_info_title" to "Trek haqida ma'lumot",
        "back" to "Orqaga",
        "playlist" to "Pleylist",
        "track" to "Trek",
        "playlist_empty" to "Pleylist hozircha bo'sh",
        "theme_title" to "Ilova mavzusi",
        "dark" to "Qorong'u",
        "light" to "Yorug'",
        "system_theme_toggle" to "Tizim mavzusidan foydalanish",
        "language_title" to "Ilova tili",
        "settings_saved" to "Tanlangan parametrlar saqlandi",
        "error_loading" to "Yuklashda xato",
        "failed_to_load_page" to "Sahifani yuklab bo'lmadi"
    )

    /**
     * Cyrillic-script table, read instead of the Latin one whenever get is called with latin =
     * false. It uses the same key identifiers and the same "$name" markers, so one getFormatted
     * call works for either script.
     */
    val UZBEK_CYRILLIC = mapOf(
        "menu_title" to "Меню",
        "about" to "Биз ҳақимизда",
        "hosts" to "Ижодий жамоа",
        "program" to "Дастурлар",
        "streams" to "Жонли эфирлар",
        "settings" to "Созламалар",
        "write_on_air" to "Эфирга ёзиш",
        "uzbek_latin_label" to "Ўзбекча\nЛотин",
        "uzbek_cyrillic_label" to "Ўзбекча\nКирил",
        "open_telegram_title" to "Эфирга ёзиш",
        "open_telegram_text" to "Мулоқот учун Telegram каналини очамизми?",
        "open_telegram_button" to "Telegramни очиш",
        "telegram_open_error" to "Телеграмни очиб бўлмади",
        "sidebarAlertTitle" to "Эфирга ёзиш",
        "sidebarAlertMessage" to "Мулоқот учун Telegram каналини очамизми?",
        "openTelegram" to "Telegramни очиш",
        "call_title" to "Қўнғироқ қилиш",
        "call_text" to "\$callTarget рақамига қўнғироқ қиламизми?",
        "call_button" to "Қўнғироқ",
        "phone_open_error" to "Телефонни очиб бўлмади",
        "phoneAlertTitle" to "Қўнғироқ қилиш",
        "phoneAlertMessage" to "\$phone рақамига қўнғироқ қиламизми?",
        "callPhoneLabel" to "Қўнғироқ",
        "emailAlertTitle" to "Почта очилсинми?",
        "emailAlertMessage" to "\$email манзили учун почта дастурини очамизми?",
        "writeEmail" to "Ёзиш",
        "cancel" to "Бекор қилиш",
        "retry" to "Қайта уриниб кўриш",
        "share" to "Улашиш",
        "update_alert_title" to "Янги версия мавжуд",
        "update_alert_message" to "Илованинг янги версияси Google Play'да мавжуд. Ўрнатасизми?",
        "update_decline" to "Рад этиш",
        "update_install" to "Ўрнатиш",
        "hosts_header" to "Ижодий жамоа",
        "hosts_unavailable" to "Ҳозирча Ижодий жамоа рўйхати мавжуд эмас",
        "host_about" to "Диктор ҳақида",
        "on_air" to "Қачон эфирда",
        "experience_label" to "Таҗриба",
        "focus_label" to "Фокус",
        "social_section" to "Ижтимоий тармоқлар",
        "about_station_title" to "Биз ҳақимизда",
        "opening_video_browser" to "Видеони браузерда очяпмиз...",
        "follow_us" to "Бизни кузатинг",
        "socials_unavailable" to "Ижтимоий тармоқлар мавжуд эмас",
        "schedule_title" to "Эфир дастури",
        "schedule_loading" to "Жадвал юкланмоқда...",
        "schedule_empty" to "Танланган кун учун жадвал йўқ",
        "monday" to "Душанба",
        "tuesday" to "Сешанба",
        "wednesday" to "Чоршанба",
        "thursday" to "Пайшанба",
        "friday" to "Жума",
        "saturday" to "Шанба",
        "sunday" to "Якшанба",
        "email_label" to "Электрон почта",
        "phone_label" to "Телефон",
        "artist_label" to "Ijrochi",
        "video_label" to "Video",
        "streams_title" to "Strimlar/Video",
        "streams_unavailable" to "Mavjud strimlar yo'q",
        "untitled" to "Sarlavha yo'q",
        "description_label" to "Tavsif",
        "playback_time" to "Efirdagi vaqt",
        "track_description_title" to "Trek haqida",
        "track_description_body" to "Ushbu trek haqida ma'lumot shu yerda ko'rsatiladi",
        "timer_finished" to "Таймер тугади - плеер ўчирилди",
        "video_unavailable" to "Видео трансляция мавжуд эмас",
        "stream_load_error" to "Трансляцияни юклашда хато",
        "cannot_open" to "Очиб бўлмади: \$label",
        "video_player_title" to "Видеоплеер",
        "fullscreen_cd" to "Бутун экран",
        "close_cd" to "Ёпиш",
        "exit_fullscreen_cd" to "Тўлиқ экранни якунлаш",
        "stream_link_load_failed" to "Трансляция ссылкасини юклаб бўлмади",
        "try_later" to "Кейингироқ уриниб кўринг",
        "youtube_open_failed" to "YouTube ни очиб бўлмади",
        "video_load_error" to "Видеони юклашда хато",
        "cannot_load_video" to "Видео юклаб бўлмади",
        "sleep_timer_title" to "Таймер",
        "start" to "Старт",
        "stop" to "Стоп",
        "rotate_to_increase" to "Соат йўналиши бўйича айлантиринг вақтни ошириш учун",
        "playlist_title" to "Плейлист",
        "track_info_title" to "Трек ҳақида маълумот",
        "back" to "Орқага",
        "playlist" to "Плейлист",
        "track" to "Трек",
        "playlist_empty" to "Плейлист ҳозирча бўш",
        "theme_title" to "Илова мавзуси",
        "dark" to "Қоронғу",
        "light" to "Ёруғ",
        "system_theme_toggle" to "Тизим мавзусидан фойдаланиш",
        "language_title" to "Илова тили",
        "settings_saved" to "Танланган параметрлар сақланди",
        "error_loading" to "Юклашда хато",
        "failed_to_load_page" to "Саҳифани юклаб бўлмади"
    )

    /**
     * Looks the key up only in the chosen script's table. A missing key, or an empty string,
     * returns the key unchanged. For example, get("back", false) gives "Орқага", while
     * get("no_such_key") gives "no_such_key". A missing key never falls back to the other script's
     * table.
     */
    fun get(key: String, latin: Boolean = true): String {
        return if (latin) UZBEK_LATIN[key] ?: key else UZBEK_CYRILLIC[key] ?: key
    }

    /**
     * Only the exact, case-sensitive code "uz-cyrillic" selects Cyrillic. Null, "uz", "en" or
     * "UZ-CYRILLIC" all return true and therefore give Latin text.
     */
    fun isLatinLangCode(langCode: String?): Boolean {
        return langCode?.let {
            it != "uz-cyrillic"
        } ?: true
    }

    /**
     * Convenience for callers holding a stored language code. For example, getByLangCode("cancel",
     * "uz-cyrillic") gives "Бекор қилиш", and a null code gives "Бекор қилиш" in Latin.
     */
    fun getByLangCode(key: String, langCode: String?): String = get(key, isLatinLangCode(langCode))

    // Replaces "$name" placeholders with the matching values
    fun getFormatted(key: String, values: Map<String, String>, latin: Boolean = true): String {
        // Starts from the plain lookup, so a missing key yields the key itself, and any
        // replacements run on that text.
        var text = get(key, latin)
        // In a Kotlin template, "$$place" is a literal "$" followed by the value of place. For the
        // entry "callTarget" to "1234", it therefore searches for "$callTarget", and replace swaps
        // every occurrence. For example, "call_text" becomes "1234 raqamiga qo'ng'iroq
        // qilamizmi?". Entries are applied in the map's iteration order, and each one works on the
        // result of the previous one. The match is plain text, so the name "phone" would also hit
        // the start of a "$phoneNumber" marker. A value that itself contains "$x" can be replaced
        // again by a later entry "x".
        values.forEach { (place, value) -> text = text.replace("$$place", value) }
        // Markers with no matching entry in values are left in the text unchanged. An empty values
        // map returns exactly what get returned.
        return text
    }
}
