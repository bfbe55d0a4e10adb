// Stand-in for Gson's $Gson$Types helpers as used by the ixrirel Type implementations.
package ixrirel;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public final class TypeResolver {
    public static final Type[] EMPTY_TYPES = new Type[0];

    private TypeResolver() {
    }

    // Throws IllegalArgumentException when false.
    public static void checkArgument(boolean condition) {
        $Gson$Preconditions.checkArgument(condition);
    }

    // Primitive classes cannot be type arguments.
    public static void checkTypeArgument(Type type) {
        checkArgument(!(type instanceof Class) || !((Class<?>) type).isPrimitive());
    }

    // Same type in an equals/hashCode-friendly, serializable form.
    public static Type normalize(Type type) {
        return $Gson$Types.canonicalize(type);
    }

    public static boolean typesEqual(Type a, Type b) {
        return $Gson$Types.equals(a, b);
    }

    public static String typeName(Type type) {
        return $Gson$Types.typeToString(type);
    }
}
