/*
 * Stand-in for the Firebase Realtime Database client: the JSON value at a path. getValue maps a
 * JSON object onto a bean through its no-arg constructor and the setter of each key.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                children.add(new DataSnapshot(((JSONObject) value).opt(keys.next())));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                children.add(new DataSnapshot(((JSONArray) value).opt(i)));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof JSONObject)) {
            // A value of another type gives null in this stub, where Firebase throws a
            // DatabaseException.
            return valueType.isInstance(value) ? valueType.cast(value) : null;
        }
        JSONObject json = (JSONObject) value;
        try {
            T bean = valueType.getConstructor().newInstance();
            for (Method method : valueType.getMethods()) {
                if (!method.getName().startsWith("set") || method.getParameterTypes().length != 1) {
                    continue;
                }
                String name = method.getName().substring(3);
                String key = name.substring(0, 1).toLowerCase() + name.substring(1);
                if (!json.has(key)) {
                    continue;
                }
                Class<?> type = method.getParameterTypes()[0];
                // Only int, long and String setters are filled; other setter types are skipped,
                // unlike Firebase, which also maps booleans, doubles and nested beans.
                if (type == int.class || type == Integer.class) {
                    method.invoke(bean, json.getInt(key));
                } else if (type == long.class || type == Long.class) {
                    method.invoke(bean, json.getLong(key));
                } else if (type == String.class) {
                    method.invoke(bean, json.getString(key));
                }
            }
            return bean;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException("Cannot map " + json + " onto " + valueType.getName(), e);
        }
    }
}
