package json.model;

import types.TypeToken;

public interface ReaderFactory {
    /**
     * Builds a reader for the given type within the given context.
     */
    ValueReader create(AppContext appContext, TypeToken typeToken);
}
