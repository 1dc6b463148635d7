package com.lanbero.gamesdk.common.utils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * Typed reads from loose maps (a game's JSON, server answers). The value under the key is
 * converted to the type of the default (or to the class given): numbers between kinds, strings
 * from numbers and booleans, numbers from numeric text, booleans from "true"/"false", and maps or
 * lists copied into the default's kind. A null map, a missing key or a value that can't be
 * converted gives the default. A null default without a class returns the value as it is.
 */
public class SafeMap {

    @SuppressWarnings("unchecked")
    public static <T> T transformTo(Map<String, ?> map, String key, T defaultValue) {
        return transformTo(map, key, defaultValue, defaultValue == null ? null : (Class<T>) defaultValue.getClass());
    }

    @SuppressWarnings("unchecked")
    public static <T> T transformTo(Map<String, ?> map, String key, T defaultValue, Class<T> type) {
        Object value = map == null ? null : map.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (type == null || type.isInstance(value)) {
            return (T) value;
        }
        Object converted = convert(value, type);
        return converted == null ? defaultValue : (T) converted;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type) {
        try {
            if (type == String.class) {
                if (value instanceof Number) {
                    // 12.0 (a JSON number read as Double) gives "12"
                    return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
                }
                return value instanceof Boolean ? value.toString() : null;
            }
            if (type == Boolean.class) {
                String text = value.toString().trim();
                return "true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null;
            }
            if (Number.class.isAssignableFrom(type)) {
                BigDecimal number = new BigDecimal(value.toString().trim());
                if (type == Integer.class) return number.intValue();
                if (type == Long.class) return number.longValue();
                if (type == Double.class) return number.doubleValue();
                if (type == Float.class) return number.floatValue();
                return null;
            }
            if (Map.class.isAssignableFrom(type) && value instanceof Map) {
                Map copy = (Map) type.getDeclaredConstructor().newInstance();
                copy.putAll((Map) value);
                return copy;
            }
            if (Collection.class.isAssignableFrom(type) && value instanceof Collection) {
                Collection copy = (Collection) type.getDeclaredConstructor().newInstance();
                copy.addAll((Collection) value);
                return copy;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
