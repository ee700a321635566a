/*
 * Converts between objects and JSON text through ColorParser, parses JsonQuery strings and builds
 * bounds JSON. Every failure becomes null or a caller-supplied default instead of an exception.
 */
package app.util;

import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具类
 */
public class JsonUtils {

    /**
     * 将对象转换为 JSON 字符串
     */
    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return ColorParser.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将 JSON 字符串解析为指定类型的对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return ColorParser.fromJson(json, clazz);
        } catch (Exception e) {
            // Unlike toJson, this drops parse errors without printing a stack trace.
            return null;
        }
    }

    /**
     * 解析 JSON 字符串为 JsonQuery
     */
    public static JsonQuery parseQuery(String queryString) {
        if (queryString == null) {
            return null;
        }
        try {
            return new JsonQuery(queryString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将对象转换为 JSONObject
     * 当转换失败时返回 defaultValue
     */
    public static JSONObject toJsonOrDefault(Object obj, JSONObject defaultValue) {
        // Falls back to defaultValue at two points: when toJson returns null, and when JSONObject
        // rejects the text, such as a top-level array.
        String json = toJson(obj);
        if (json == null) {
            return defaultValue;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * 将位置和尺寸构成的 Rect 转换为 JSON 字符串
     */
    public static String boundsToJson(int left, int top, int width, int height) {
        // Turns width and height into right and bottom edges: left 10, top 20, width 30 and height
        // 40 give right 40 and bottom 60.
        Rect bounds = new Rect();
        bounds.left = left;
        bounds.top = top;
        bounds.right = left + width;
        bounds.bottom = top + height;
        return toJson(bounds);
    }
}
