/*
 * Fills a new instance of a class from a JSONObject by matching each non-static declared field to
 * a key. findKey tries the exact name, then, if allowed, a case-insensitive match. Any failure is
 * wrapped in IllegalArgumentException.
 */
package com.evbeno.framework.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

public class JsonUtils {

    /**
     * 用 JSON 对象的键给 T 的同名字段赋值
     *
     * @param ignoreCase true: 键与字段名比较时不分大小写（接口输出的键首字母大写，如 "DownloadUrl"）
     */
    public static <T> T convertToObj(JSONObject jsonObject, Class<T> clazz, boolean ignoreCase) {
        try {
            // Requires a no-argument constructor the code can reach; otherwise the failure is
            // wrapped below.
            T obj = clazz.getDeclaredConstructor().newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                // getDeclaredFields skips inherited fields, and static fields are skipped as well.
                if (Modifier.isStatic(field.getModifiers())) continue;
                String key = findKey(jsonObject, field.getName(), ignoreCase);
                // Missing keys and JSON nulls leave the field at its default.
                if (key == null || jsonObject.isNull(key)) continue;
                field.setAccessible(true);
                Object value = jsonObject.get(key);
                // String fields take the text of any value, so a number 3 becomes "3". Other
                // fields get the value as is, and a type mismatch throws.
                field.set(obj, field.getType() == String.class ? value.toString() : value);
            }
            return obj;
        } catch (Exception e) {
            throw new IllegalArgumentException("无法把 " + jsonObject + " 转换为 " + clazz.getSimpleName(), e);
        }
    }

    private static String findKey(JSONObject jsonObject, String name, boolean ignoreCase) {
        if (jsonObject.has(name)) return name;
        if (ignoreCase) {
            // Returns the first key, in iteration order, that matches without regard to case.
            for (Iterator<String> keys = jsonObject.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.equalsIgnoreCase(name)) return key;
            }
        }
        return null;
    }
}
