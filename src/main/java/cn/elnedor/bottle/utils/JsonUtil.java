/*
 * Wraps one shared Gson instance. getJson serializes any object, and getList parses a JSON array
 * into a City list, with an anonymous TypeToken keeping the generic element type.
 */
package cn.elnedor.bottle.utils;

import cn.elnedor.bottle.model.bean.City;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {

    }

    public static String getJson(Object obj) {
        return GSON.toJson(obj);
    }

    /**
     * 省市数据(json数组)转City列表
     */
    public static List<City> getList(String json) {
        return GSON.fromJson(json, new TypeToken<List<City>>() {
        }.getType());
    }
}
