/*
 * Holds the service URLs as static strings. LINK_APP_URL is LIST_DVD_URL plus "?linkapp", fixed at
 * class load, so a later change to LIST_DVD_URL does not reach it.
 */
package com.lanrofen.englishstoriesaudio.network;

public class ApiUrls {
    public static String LIST_DVD_URL = "https://dataapp.example/web_englishstories/danhsachdvd.php";
    public static String TRANSLATE_URL = "https://translate.yandex.net/api/v1.5/tr.json/translate?key=YOUR_YANDEX_TRANSLATE_API_KEY";

    public static final String LINK_APP_URL = LIST_DVD_URL + "?linkapp";
}
