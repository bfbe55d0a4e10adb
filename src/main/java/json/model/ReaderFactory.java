/*
 * Creates a ValueReader for the given Gson instance and type token.
 */
package json.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public interface ReaderFactory {
    ValueReader create(Gson gson, TypeToken typeToken);
}
