/*
 * Represents a JSON primitive that holds a Boolean, a Number or a String. Equality first compares
 * two integral numbers by their long value, then two numbers of any kind by their double value.
 * Any other pair falls back to the raw value's equals, so the string "1" and the number 1 are not
 * equal. hashCode folds the same long or double bits to 32 bits.
 */
package json.model;

import com.google.gson.internal.LazilyParsedNumber;

import java.io.Serializable;
import java.math.BigInteger;

public final class PrimitiveValue extends JsonValue {
    public final Serializable value;

    public PrimitiveValue(Boolean bool) {
        // null check
        bool.getClass();
        this.value = bool;
    }

    public PrimitiveValue(Number number) {
        // null check
        number.getClass();
        this.value = number;
    }

    public PrimitiveValue(String string) {
        // null check
        string.getClass();
        this.value = string;
    }

    /**
     * Only BigInteger, Long, Integer, Short and Byte count; Double, Float and Gson's lazily parsed
     * numbers do not.
     */
    public static boolean isIntegral(PrimitiveValue primitiveValue) {
        Serializable serializable = primitiveValue.value;
        if (serializable instanceof Number) {
            Number number = (Number) serializable;
            if ((number instanceof BigInteger) || (number instanceof Long) || (number instanceof Integer) || (number instanceof Short) || (number instanceof Byte)) {
                return true;
            }
        }
        return false;
    }

    public final Number toNumber() {
        Serializable serializable = this.value;
        // A string is wrapped in a LazilyParsedNumber, so a non-numeric string fails only when one
        // of its number values is read.
        return serializable instanceof String ? new LazilyParsedNumber((String) serializable) : (Number) serializable;
    }

    public final String asString() {
        Serializable serializable = this.value;
        if (serializable instanceof Number) {
            return toNumber().toString();
        }
        // A string is returned as is, without conversion.
        return serializable instanceof Boolean ? ((Boolean) serializable).toString() : (String) serializable;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || PrimitiveValue.class != obj.getClass()) {
            return false;
        }
        PrimitiveValue primitiveValue = (PrimitiveValue) obj;
        Serializable serializable = this.value;
        Serializable serializable2 = primitiveValue.value;
        if (serializable == null) {
            return serializable2 == null;
        } else if (isIntegral(this) && isIntegral(primitiveValue)) {
            // For example, Integer 5 and Long 5 are equal because both give longValue 5.
            return toNumber().longValue() == primitiveValue.toNumber().longValue();
        } else {
            if (!(serializable instanceof Number) || !(serializable2 instanceof Number)) {
                return serializable.equals(serializable2);
            }
            // Reached when at least one side is a non-integral Number. For example, Integer 1 and
            // Double 1.0 both give 1.0 and are equal. Two NaN values also count as equal here.
            double doubleValue = toNumber().doubleValue();
            double doubleValue2 = primitiveValue.toNumber().doubleValue();
            return doubleValue == doubleValue2 || (Double.isNaN(doubleValue) && Double.isNaN(doubleValue2));
        }
    }

    @Override
    public final int hashCode() {
        Serializable serializable = this.value;
        if (serializable == null) {
            return 31;
        }
        long longValue;
        if (isIntegral(this)) {
            longValue = toNumber().longValue();
        } else {
            if (!(serializable instanceof Number)) {
                return serializable.hashCode();
            }
            longValue = Double.doubleToLongBits(toNumber().doubleValue());
        }
        // XOR of the high and low 32 bits folds the long into an int, as Long.hashCode does.
        return (int) ((longValue >>> 32) ^ longValue);
    }
}
