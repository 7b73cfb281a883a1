package com.evsania.industloan.platform.net.base;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one JSON object of a server reply. Missing keys and JSON nulls give the getter's default.
 */
public class ResultItem {
    private JSONObject json;

    public ResultItem(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    private Object value(String key) {
        Object v = json.opt(key);
        return v == JSONObject.NULL ? null : v;
    }

    /**
     * A nested object as a ResultItem, an array as a List of ResultItem, anything else as it is.
     */
    public Object get(String key) {
        Object v = value(key);
        if (v instanceof JSONObject) {
            return new ResultItem((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            return getItems(key);
        }
        return v;
    }

    public String getString(String key) {
        Object v = value(key);
        return v == null ? "" : v.toString();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int def) {
        Object v = value(key);
        return v == null ? def : json.optInt(key, def);
    }

    public long getLong(String key) {
        return json.optLong(key, 0);
    }

    public double getDouble(String key) {
        return getDouble(key, 0);
    }

    public double getDouble(String key, double def) {
        Object v = value(key);
        return v == null ? def : json.optDouble(key, def);
    }

    public float getFloat(String key) {
        return (float) getDouble(key, 0);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        Object v = value(key);
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v == null ? def : json.optBoolean(key, def);
    }

    /**
     * The objects of a JSON array; null when the key holds no array (callers keep their old data then).
     */
    public List<ResultItem> getItems(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<ResultItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                items.add(new ResultItem(o));
            }
        }
        return items;
    }

    public String getJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return getJsonString();
    }
}
