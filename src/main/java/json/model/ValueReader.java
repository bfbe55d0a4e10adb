/*
 * Base for readers that pull one value from a Gson JsonReader and return it as an Object.
 */
package json.model;

import com.google.gson.stream.JsonReader;

public abstract class ValueReader {
    public abstract Object read(JsonReader jsonReader);
}
