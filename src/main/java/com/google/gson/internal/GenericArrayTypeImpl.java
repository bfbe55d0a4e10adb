/*
 * Represents an array type whose component is itself a generic type. Its name is the component's
 * name followed by "[]", and its hash comes only from the component type.
 */
package com.google.gson.internal;

import java.io.Serializable;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

/**
 * Wraps a normalized component type. Equality goes through $Gson$Types.equals, so other
 * GenericArrayType implementations can compare equal.
 */
public final class GenericArrayTypeImpl implements GenericArrayType, Serializable {
    public final Type componentType;

    public GenericArrayTypeImpl(Type type) {
        // The component is canonicalized once at construction, so equality and hashing work on the
        // normalized form.
        this.componentType = $Gson$Types.canonicalize(type);
    }

    @Override
    public final Type getGenericComponentType() {
        return this.componentType;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof GenericArrayType) && $Gson$Types.equals(this, (GenericArrayType) obj);
    }

    @Override
    public final int hashCode() {
        return this.componentType.hashCode();
    }

    @Override
    public final String toString() {
        // For example, a component rendered as "T" gives "T[]".
        return $Gson$Types.typeToString(this.componentType) + "[]";
    }
}
