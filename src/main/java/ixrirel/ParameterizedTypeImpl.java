package ixrirel;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

public final class ParameterizedTypeImpl implements ParameterizedType, Serializable {
    public final Type ownerType;
    public final Type rawType;
    public final Type[] typeArguments;

    /**
     * Arguments are the owner type, the raw type and the type arguments. The array is cloned on
     * the way in and out, so callers cannot change the stored arguments.
     */
    public ParameterizedTypeImpl(Type type, Type type2, Type... typeArr) {
        boolean z = type2 instanceof Class;
        if (z) {
            Class cls = (Class) type2;
            boolean z2 = true;
            // z2 is true only for a non-static class with an enclosing class. Such a class
            // requires an owner, while top-level and static nested classes may have none.
            if (!(!Modifier.isStatic(cls.getModifiers()) && cls.getEnclosingClass() != null)) {
                z2 = false;
            }
            // a non-static inner class needs an owner type
            TypeResolver.checkArgument(type != null || !z2);
        }
        this.ownerType = type == null ? null : TypeResolver.normalize(type);
        this.rawType = TypeResolver.normalize(type2);
        this.typeArguments = (Type[]) typeArr.clone();
        int length = this.typeArguments.length;
        for (int i = 0; i < length; i++) {
            Type[] typeArr2 = this.typeArguments;
            // A null type argument throws NullPointerException.
            if (typeArr2[i] == null) {
                throw null;
            }
            TypeResolver.checkTypeArgument(typeArr2[i]);
            Type[] typeArr3 = this.typeArguments;
            typeArr3[i] = TypeResolver.normalize(typeArr3[i]);
        }
    }

    @Override
    public final Type[] getActualTypeArguments() {
        return (Type[]) this.typeArguments.clone();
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
        return (obj instanceof ParameterizedType) && TypeResolver.typesEqual(this, (ParameterizedType) obj);
    }

    @Override
    public final int hashCode() {
        // A null owner contributes 0 to the hash.
        return (Arrays.hashCode(this.typeArguments) ^ this.rawType.hashCode()) ^ (this.ownerType != null ? this.ownerType.hashCode() : 0);
    }

    @Override
    public final String toString() {
        Type[] typeArr = this.typeArguments;
        int length = typeArr.length;
        // With no arguments, only the raw name is returned, without "<>".
        if (length == 0) {
            return TypeResolver.typeName(this.rawType);
        }
        // The capacity is a size guess. For example, 2 arguments reserve 90 characters.
        StringBuilder sb = new StringBuilder((length + 1) * 30);
        sb.append(TypeResolver.typeName(this.rawType));
        sb.append("<");
        sb.append(TypeResolver.typeName(typeArr[0]));
        for (int i = 1; i < length; i++) {
            sb.append(", ");
            sb.append(TypeResolver.typeName(typeArr[i]));
        }
        return sb.append(">").toString();
    }
}
