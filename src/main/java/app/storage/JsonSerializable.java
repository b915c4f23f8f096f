/*
 * Lets FileStore.getJson turn a stored object into a JSONObject during migration.
 */
package app.storage;

import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJson();
}
