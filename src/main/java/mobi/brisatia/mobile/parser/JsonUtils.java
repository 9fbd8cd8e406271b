package mobi.brisatia.mobile.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads values out of org.json objects and fills model objects from them. A model field is read
 * from the key its @Element names, or else from the key of its own name.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /** Parses response text into a JSONObject; a leading byte-order mark and blanks are dropped. */
    public static JSONObject formatJSONObject(String text) throws JSONException {
        String json = text == null ? "" : text.trim();
        if (json.startsWith("\ufeff")) {
            json = json.substring(1).trim();
        }
        return new JSONObject(json);
    }

    /** The value under key, or null when it is missing. JSON null is returned as JSONObject.NULL. */
    public static Object getObject(JSONObject json, String key) {
        return json == null || key == null ? null : json.opt(key);
    }

    /** The value under key as text, or null when it is missing or JSON null. */
    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String defValue) {
        Object value = getObject(json, key);
        return value == null || value == JSONObject.NULL ? defValue : value.toString();
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        Object value = getObject(json, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        Object value = getObject(json, key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        Object value = getObject(json, key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * A new clazz filled from json, or null for a null json. With ignoreMissing a field whose key is
     * absent keeps its default; without it the absence is an error.
     */
    public static <T> T parserToObject(Class<T> clazz, JSONObject json, boolean ignoreMissing) throws JSONParserException {
        if (json == null) {
            return null;
        }
        T object = newInstance(clazz);
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                Element element = field.getAnnotation(Element.class);
                String key = element != null ? element.value() : field.getName();
                if (!json.has(key)) {
                    if (ignoreMissing) {
                        continue;
                    }
                    throw new JSONParserException("Missing key " + key + " for " + clazz.getName());
                }
                Object value = convert(field.getType(), field.getGenericType(), json.opt(key), ignoreMissing, key);
                if (value == null && field.getType().isPrimitive()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(object, value);
                } catch (IllegalAccessException e) {
                    throw new JSONParserException("Cannot set " + field.getName() + " of " + clazz.getName(), e);
                }
            }
        }
        return object;
    }

    /** One clazz per item of array (an empty list for a null array). */
    public static <T> ArrayList<T> parserToList(Class<T> clazz, JSONArray array, boolean ignoreMissing) throws JSONParserException {
        ArrayList<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            list.add(clazz.cast(convert(clazz, clazz, array.opt(i), ignoreMissing, "[" + i + "]")));
        }
        return list;
    }

    private static <T> T newInstance(Class<T> clazz) throws JSONParserException {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new JSONParserException("Cannot create " + clazz.getName(), e);
        }
    }

    /** The JSON value as type; null for JSON null. */
    private static Object convert(Class<?> type, Type genericType, Object value, boolean ignoreMissing, String key) throws JSONParserException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        try {
            if (type == String.class) {
                return value.toString();
            } else if (type == int.class || type == Integer.class) {
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(number(value));
            } else if (type == long.class || type == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(number(value));
            } else if (type == double.class || type == Double.class) {
                return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(number(value));
            } else if (type == float.class || type == Float.class) {
                return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(number(value));
            } else if (type == short.class || type == Short.class) {
                return value instanceof Number ? ((Number) value).shortValue() : Short.valueOf(number(value));
            } else if (type == boolean.class || type == Boolean.class) {
                if (value instanceof Boolean) {
                    return value;
                }
                if (value instanceof Number) {
                    return ((Number) value).intValue() != 0;
                }
                String text = value.toString().trim();
                return "true".equalsIgnoreCase(text) || "1".equals(text);
            } else if (type == Object.class || type.isInstance(value)) {
                return value;
            } else if (List.class.isAssignableFrom(type)) {
                if (!(value instanceof JSONArray)) {
                    throw new JSONParserException("Not an array: " + key);
                }
                Class<?> itemClass = Object.class;
                if (genericType instanceof ParameterizedType) {
                    Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        itemClass = (Class<?>) arg;
                    } else if (arg instanceof ParameterizedType) {
                        itemClass = (Class<?>) ((ParameterizedType) arg).getRawType();
                    }
                }
                return parserToList(itemClass, (JSONArray) value, ignoreMissing);
            } else if (value instanceof JSONObject) {
                return parserToObject(type, (JSONObject) value, ignoreMissing);
            }
        } catch (NumberFormatException e) {
            throw new JSONParserException("Not a number: " + key + "=" + value, e);
        }
        throw new JSONParserException("Cannot read " + key + " as " + type.getName());
    }

    /** Number text; an empty string reads as 0. */
    private static String number(Object value) {
        String text = value.toString().trim();
        return text.isEmpty() ? "0" : text;
    }
}
