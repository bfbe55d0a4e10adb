package json.model;

/**
 * Represents JSON null as one shared instance. Every NullValue counts as equal, and all share the
 * hash of the class object, keeping equals and hashCode consistent.
 */
public final class NullValue extends JsonValue {
    public static final NullValue INSTANCE = new NullValue();

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof NullValue);
    }

    @Override
    public final int hashCode() {
        return NullValue.class.hashCode();
    }
}
