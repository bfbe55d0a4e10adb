/*
 * Represents a generic type such as Map<String, Integer> by its raw type, optional owner and type
 * arguments. The constructor checks its inputs and canonicalizes each part. It copies the argument
 * array, and the getter returns another copy, so later changes to either array cannot alter the
 * instance.
 */
package com.google.gson.internal;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

public final class ParameterizedTypeImpl implements ParameterizedType, Serializable {
    public final Type ownerType;
    public final Type rawType;
    public final Type[] typeArguments;

    public ParameterizedTypeImpl(Type ownerType, Type rawType, Type... typeArguments) {
        if (rawType instanceof Class) {
            Class rawClass = (Class) rawType;
            boolean needsOwner = true;
            // needsOwner is true only for a non-static class with an enclosing class. Such a class
            // requires an owner, while top-level and static nested classes may have none.
            if (!(!Modifier.isStatic(rawClass.getModifiers()) && rawClass.getEnclosingClass() != null)) {
                needsOwner = false;
            }
            // a non-static inner class needs an owner type
            $Gson$Preconditions.checkArgument(ownerType != null || !needsOwner);
        }
        this.ownerType = ownerType == null ? null : $Gson$Types.canonicalize(ownerType);
        this.rawType = $Gson$Types.canonicalize(rawType);
        // Cloning keeps later edits to the caller's array out of this instance.
        this.typeArguments = typeArguments.clone();
        int length = this.typeArguments.length;
        for (int i = 0; i < length; i++) {
            if (this.typeArguments[i] == null) {
                // Throwing null raises a NullPointerException, so a null argument fails
                // construction.
                throw null;
            }
            // Primitive types such as int are rejected as type arguments.
            $Gson$Types.checkNotPrimitive(this.typeArguments[i]);
            this.typeArguments[i] = $Gson$Types.canonicalize(this.typeArguments[i]);
        }
    }

    @Override
    public final Type[] getActualTypeArguments() {
        // A copy is returned so callers cannot change the stored arguments.
        return this.typeArguments.clone();
    }

    @Override
    public final Type getOwnerType() {
        return this.ownerType;
    }

    @Override
    public final Type getRawType() {
        return this.rawType;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof ParameterizedType) && $Gson$Types.equals(this, (ParameterizedType) obj);
    }

    @Override
    public final int hashCode() {
        // The three hashes are combined with XOR, and a null owner contributes 0.
        return (Arrays.hashCode(this.typeArguments) ^ this.rawType.hashCode()) ^ (this.ownerType != null ? this.ownerType.hashCode() : 0);
    }

    @Override
    public final String toString() {
        int length = this.typeArguments.length;
        if (length == 0) {
            // With no arguments, only the raw type's name is returned.
            return $Gson$Types.typeToString(this.rawType);
        }
        // Capacity is estimated at 30 characters per argument plus the raw type; two arguments
        // give 90. For example, Map with String and Integer renders as
        // "java.util.Map<java.lang.String, java.lang.Integer>".
        StringBuilder sb = new StringBuilder((length + 1) * 30);
        sb.append($Gson$Types.typeToString(this.rawType));
        sb.append("<");
        sb.append($Gson$Types.typeToString(this.typeArguments[0]));
        for (int i = 1; i < length; i++) {
            sb.append(", ");
            sb.append($Gson$Types.typeToString(this.typeArguments[i]));
        }
        return sb.append(">").toString();
    }
}
