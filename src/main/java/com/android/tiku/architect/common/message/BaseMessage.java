package com.android.tiku.architect.common.message;

import java.util.HashMap;
import java.util.Map;

/**
 * An EventBus message: a type and, where the sender adds any, named data.
 */
public class BaseMessage<T> {

    public final T type;
    private final Map<String, Object> data = new HashMap<>();

    public BaseMessage(T type) {
        this.type = type;
    }

    public void putData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }
}
