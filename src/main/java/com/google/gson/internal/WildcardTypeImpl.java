/*
 * Models a Java wildcard such as "?", "? extends X" or "? super X" with one upper bound and an
 * optional lower bound, both canonicalized through $Gson$Types when built. The constructor
 * validates the bound arrays and stores each bound in a single field. Equality is delegated to
 * $Gson$Types.equals against any WildcardType, while hashCode and toString read the same two
 * fields.
 */
package com.google.gson.internal;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

public final class WildcardTypeImpl implements WildcardType, Serializable {
    /**
     * Null when the wildcard has no lower bound; getLowerBounds then returns the shared empty
     * array.
     */
    public final Type lowerBound;
    /**
     * Always Object.class whenever a lower bound is set.
     */
    public final Type upperBound;

    /**
     * There must be exactly one upper bound and at most one lower bound.
     */
    public WildcardTypeImpl(Type[] upperBounds, Type[] lowerBounds) {
        $Gson$Preconditions.checkArgument(lowerBounds.length <= 1);
        $Gson$Preconditions.checkArgument(upperBounds.length == 1);
        if (lowerBounds.length == 1) {
            if (lowerBounds[0] != null) {
                $Gson$Types.checkNotPrimitive(lowerBounds[0]);
                // A lower bound is only allowed when the upper bound is Object, as in "? super X".
                $Gson$Preconditions.checkArgument(upperBounds[0] == Object.class);
                this.lowerBound = $Gson$Types.canonicalize(lowerBounds[0]);
                // Assigned directly, since the check above already requires upperBounds[0] to be
                // Object.class.
                this.upperBound = Object.class;
                return;
            }
            // A null bound in either array throws NullPointerException.
            throw null;
        } else if (upperBounds[0] != null) {
            $Gson$Types.checkNotPrimitive(upperBounds[0]);
            this.lowerBound = null;
            this.upperBound = $Gson$Types.canonicalize(upperBounds[0]);
        } else {
            throw null;
        }
    }

    @Override
    public final Type[] getUpperBounds() {
        // A new one-element array per call, so callers cannot replace the stored bound through it.
        return new Type[]{this.upperBound};
    }

    @Override
    public final Type[] getLowerBounds() {
        Type type = this.lowerBound;
        return type != null ? new Type[]{type} : $Gson$Types.EMPTY_TYPE_ARRAY;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof WildcardType) && $Gson$Types.equals(this, (WildcardType) obj);
    }

    @Override
    public final int hashCode() {
        int i;
        Type type = this.lowerBound;
        if (type != null) {
            // Both bounds are offset by 31 and combined by XOR; for "? super X" this is
            // (X.hashCode() + 31) ^ (Object.class.hashCode() + 31).
            i = type.hashCode() + 31;
        } else {
            // Without a lower bound, "?" hashes to 1 ^ (Object.class.hashCode() + 31).
            i = 1;
        }
        return i ^ (this.upperBound.hashCode() + 31);
    }

    @Override
    public final String toString() {
        String str;
        Type type = this.lowerBound;
        if (type != null) {
            str = "? super ";
        } else if (this.upperBound == Object.class) {
            return "?";
        } else {
            str = "? extends ";
        }
        // Appends the lower bound when present, otherwise the upper bound.
        return str + $Gson$Types.typeToString(type != null ? type : this.upperBound);
    }
}
