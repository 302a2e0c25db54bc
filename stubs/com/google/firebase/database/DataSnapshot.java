// Stand-in for the Firebase SDK, which no registry here serves: an immutable value taken from
// the in-memory tree when the change happened.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.core.utilities.encoding.CustomClassMapper;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return CustomClassMapper.convertToCustomClass(value, valueType);
    }

    @Nullable
    public <T> T getValue(@NonNull GenericTypeIndicator<T> typeIndicator) {
        return CustomClassMapper.convertToCustomClass(value, typeIndicator);
    }

    @Nullable
    public String getKey() {
        return key;
    }
}
