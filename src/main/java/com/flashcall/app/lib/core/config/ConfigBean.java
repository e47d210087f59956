/*
 * Parses the theme list JSON into ShowItem objects, kept in file order. Titles act as keys.
 * Missing fields become null, while a missing "showItems" array makes parsing fail.
 */
package com.flashcall.app.lib.core.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The call-show themes, read from the theme list's JSON: {"showItems": [{"title", "background",
 * "icon", "head"}, ...]}.
 */
public class ConfigBean {
    private final ArrayList<ShowItem> showItems = new ArrayList<>();

    /**
     * Package-private, so ConfigManager does the parsing. A JSONException comes from malformed
     * JSON or a missing or non-array "showItems".
     */
    static ConfigBean fromJson(String json) throws JSONException {
        ConfigBean bean = new ConfigBean();
        JSONArray items = new JSONObject(json).getJSONArray("showItems");
        for (int i = 0; i < items.length(); i++) {
            JSONObject object = items.getJSONObject(i);
            ShowItem item = new ShowItem();
            // A missing key yields the null fallback, not an empty string.
            item.title = object.optString("title", null);
            item.background = object.optString("background", null);
            item.icon = object.optString("icon", null);
            item.head = object.optString("head", null);
            bean.showItems.add(item);
        }
        return bean;
    }

    /** The themes in list order; an ArrayList. */
    public List<ShowItem> getShowItems() {
        // The live list is returned, so changes made by callers change this bean.
        return showItems;
    }

    /** The first theme with this title, or null. */
    public ShowItem getShowItem(String title) {
        // A linear scan, where the earlier item wins on duplicate titles. Items with a null title
        // never match, and a null argument returns null.
        for (ShowItem item : showItems) {
            if (item.title != null && item.title.equals(title)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "ConfigBean{showItems=" + showItems + "}";
    }
}
