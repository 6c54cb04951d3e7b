/*
 * Reads lists of string maps that were stored as JSON text under a tag, in a private preferences
 * file whose name the caller gives; Gson turns the text back into maps.
 */
package com.example.administrator.lc_dvr.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps lists of string maps as JSON in a SharedPreferences file of their own.
 */
public class ListDataSave {
    private final SharedPreferences preferences;

    public ListDataSave(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * A tag with no stored value gives a new empty list rather than null.
     */
    public List<Map<String, String>> getDataList(String tag) {
        String json = preferences.getString(tag, null);
        if (json == null) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<Map<String, String>>>() {
        }.getType());
    }
}
