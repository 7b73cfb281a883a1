/*
 * Small helpers that return JSON text: one serializes any object with fastjson, the other pairs
 * arrays of keys and values into a JSONObject.
 */
package com.evsania.statissdk.util;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * 对象转换json字符串
     */
    public static String toJsonString(Object obj) {
        // Stays null, and is returned as null, if fastjson throws.
        String result = null;
        try {
            result = com.alibaba.fastjson.JSON.toJSONString(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 数组转换json
     */
    public static String toJsonObject(String[] keys, String[] values) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Pairs keys and values by index. If values is shorter, the exception stops the loop
            // but the pairs already added are still returned. putOpt skips any pair whose key or
            // value is null.
            for (int i = 0; i < keys.length; i++) {
                jsonObject.putOpt(keys[i], values[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

}
