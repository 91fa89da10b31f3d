/*
 * Converts objects to JSON text, and reads JSON object text back into objects, by reflection over
 * their declared fields. Writing walks the value recursively. Null, strings, numbers and booleans
 * pass through, and characters and enums become strings. Collections and arrays become JSON
 * arrays, and maps become objects keyed by the keys' string forms. Any other object becomes an
 * object of its fields, from its own class up to but not including Object. Static, transient and
 * synthetic fields are skipped both ways, and reading sets only fields that are present and
 * non-null in the JSON.
 */
package com.netease.loginapi.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * 简单JSON：对象按字段名（不含static、transient字段，含父类字段）与JSON互转
 */
public class SJson {

    public static String toJson(Object obj) {
        Object v = wrap(obj);
        // A top-level string must be quoted here; other values print through their JSON form, so 5
        // gives 5 and null gives null.
        return v instanceof String ? JSONObject.quote((String) v) : String.valueOf(v);
    }

    private static Object wrap(Object obj) {
        if (obj == null) {
            return JSONObject.NULL;
        }
        if (obj instanceof String || obj instanceof Number || obj instanceof Boolean) {
            return obj;
        }
        if (obj instanceof Character || obj instanceof Enum) {
            return obj.toString();
        }
        try {
            if (obj instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object o : (Collection<?>) obj) {
                    array.put(wrap(o));
                }
                return array;
            }
            if (obj.getClass().isArray()) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < Array.getLength(obj); i++) {
                    array.put(wrap(Array.get(obj, i)));
                }
                return array;
            }
            JSONObject json = new JSONObject();
            if (obj instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
                    json.put(String.valueOf(e.getKey()), wrap(e.getValue()));
                }
                return json;
            }
            // Subclass fields are put first, so a superclass field with the same name overwrites
            // that key.
            for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (skip(f)) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object v = f.get(obj);
                    // Null fields are left out rather than written as null.
                    if (v != null) {
                        json.put(f.getName(), wrap(v));
                    }
                }
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean skip(Field f) {
        int mod = f.getModifiers();
        return Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic();
    }

    /**
     * 把JSON对象文本读成clazz的实例（需要无参构造方法），按字段名填充
     */
    public static <T> T fromJson(String json, Class<T> clazz) throws Exception {
        JSONObject object = new JSONObject(json);
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        T obj = constructor.newInstance();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (skip(f) || !object.has(f.getName()) || object.isNull(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                // Non-string fields get the raw value org.json parsed, so its type must fit the
                // field: a JSON 3 arrives as an Integer, which fits an int, long or Integer field
                // but not a Long field, and a nested object arrives as a JSONObject.
                f.set(obj, f.getType() == String.class ? object.getString(f.getName()) : object.get(f.getName()));
            }
        }
        return obj;
    }
}
