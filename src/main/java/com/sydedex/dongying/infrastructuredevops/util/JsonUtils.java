/*
 * Thin static wrappers over fastjson: one parses a JSON object string, the other turns any object
 * into JSON text.
 */
package com.sydedex.dongying.infrastructuredevops.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class JsonUtils {

    public static JSONObject parseObject(String text) {
        return JSON.parseObject(text);
    }

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
