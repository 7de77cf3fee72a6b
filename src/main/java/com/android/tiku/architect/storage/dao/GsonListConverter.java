package com.android.tiku.architect.storage.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import de.greenrobot.dao.converter.PropertyConverter;

/**
 * Keeps a nested list of an entity (Permission.permissionTwos, Course.children,
 * Chapter.knowledges) in one TEXT column as Gson JSON, the same shape the server sends.
 */
public class GsonListConverter<T> implements PropertyConverter<List<T>, String> {

    private static final Gson GSON = new Gson();

    private final Type listType;

    public GsonListConverter(Class<T> elementClass) {
        listType = TypeToken.getParameterized(List.class, elementClass).getType();
    }

    @Override
    public List<T> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return GSON.fromJson(databaseValue, listType);
    }

    @Override
    public String convertToDatabaseValue(List<T> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        return GSON.toJson(entityProperty, listType);
    }
}
