// Stand-in for the Firebase SDK, which no registry here serves: converts a plain database value
// (map, list, String, Long, Double, Boolean) to a class or generic type with Gson.
package com.google.firebase.database.core.utilities.encoding;

import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class CustomClassMapper {
    // Whole numbers inside Object-typed values come back as Long, as they were stored.
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    private CustomClassMapper() {
    }

    /** Null stays null; a value that does not fit the type throws DatabaseException. */
    public static <T> T convertToCustomClass(Object o, GenericTypeIndicator<T> typeIndicator) {
        Type superclass = typeIndicator.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)
                || ((ParameterizedType) superclass).getRawType() != GenericTypeIndicator.class) {
            throw new DatabaseException("GenericTypeIndicator must be subclassed directly with a type", null);
        }
        return convert(o, ((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    /** Null stays null; a value that does not fit the class throws DatabaseException. */
    public static <T> T convertToCustomClass(Object o, Class<T> valueType) {
        return convert(o, valueType);
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object o, Type type) {
        if (o == null) {
            return null;
        }
        try {
            return (T) GSON.fromJson(GSON.toJsonTree(o), type);
        } catch (RuntimeException e) {
            throw new DatabaseException("Failed to convert value of type " + o.getClass().getName()
                    + " to " + type.getTypeName(), e);
        }
    }
}
