/*
 * Represents a JSON object node backed by Gson's insertion-ordered LinkedTreeMap, with equality
 * and hashing delegated entirely to that map.
 */
package json.model;

import com.google.gson.internal.LinkedTreeMap;

public final class MapValue extends JsonValue {
    public final LinkedTreeMap map = new LinkedTreeMap();

    @Override
    public final boolean equals(Object obj) {
        return obj == this || (obj instanceof MapValue) && ((MapValue) obj).map.equals(this.map);
    }

    @Override
    public final int hashCode() {
        return this.map.hashCode();
    }
}
