// Stand-in for a JSON element base class: the common type of MapValue, NullValue and PrimitiveValue.
package json.model;

public abstract class JsonValue {
}
