package ixrirel;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

public final class WildcardTypeImpl implements WildcardType, Serializable {
    public final Type lowerBound;
    public final Type upperBound;

    /**
     * typeArr holds the upper bounds and typeArr2 the lower bounds. There must be exactly one
     * upper bound and at most one lower bound.
     */
    public WildcardTypeImpl(Type[] typeArr, Type[] typeArr2) {
        boolean z = true;
        TypeResolver.checkArgument(typeArr2.length <= 1);
        TypeResolver.checkArgument(typeArr.length == 1);
        if (typeArr2.length == 1) {
            if (typeArr2[0] != null) {
                TypeResolver.checkTypeArgument(typeArr2[0]);
                // A lower bound is only allowed when the upper bound is Object, as in "? super X".
                if (typeArr[0] != Object.class) {
                    z = false;
                }
                TypeResolver.checkArgument(z);
                this.lowerBound = TypeResolver.normalize(typeArr2[0]);
                this.upperBound = Object.class;
                return;
            }
            // A null bound in either array throws NullPointerException.
            throw null;
        } else if (typeArr[0] != null) {
            TypeResolver.checkTypeArgument(typeArr[0]);
            this.lowerBound = null;
            this.upperBound = TypeResolver.normalize(typeArr[0]);
        } else {
            throw null;
        }
    }

    @Override
    public final Type[] getUpperBounds() {
        return new Type[]{this.upperBound};
    }

    @Override
    public final Type[] getLowerBounds() {
        Type type = this.lowerBound;
        return type != null ? new Type[]{type} : TypeResolver.EMPTY_TYPES;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof WildcardType) && TypeResolver.typesEqual(this, (WildcardType) obj);
    }

    @Override
    public final int hashCode() {
        int i;
        Type type = this.lowerBound;
        if (type != null) {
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
        return str + TypeResolver.typeName(type != null ? type : this.upperBound);
    }
}
