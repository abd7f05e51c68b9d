/*
 * Builds the /sections query: lang is the wanted language, and lang_def is the language the server
 * falls back to.
 */
package ru.pelvaFen.net;

import java.util.HashMap;
import java.util.Map;

public class RequestHelper {

    public static Map<String, String> getSectionData(String lang, String langDef) {
        Map<String, String> map = new HashMap<>();
        map.put("lang", lang);
        map.put("lang_def", langDef);
        return map;
    }
}
