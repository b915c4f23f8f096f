/*
 * Persists per-class data in app-private files named after the class's simple name, either as a
 * serialized .db object or as a .json text file. getJson prefers the JSON file. If that is missing
 * or empty, it migrates a serialized object into JSON and then overwrites the .db file with a
 * serialized null. Every method is synchronized on the class, so reads and writes do not
 * interleave.
 */
package app.storage;

import android.content.Context;
import android.util.Log;

import mdm.core.DebugLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileStore {

    /**
     * Returns null when the file is missing, unreadable or holds another type; nothing is logged.
     */
    private static synchronized <T> T readObject(Context context, Class<T> clazz) {
        T data = null;
        try (FileInputStream fis = context.openFileInput(clazz.getSimpleName() + ".db");
             ObjectInputStream is = new ObjectInputStream(fis)) {
            data = clazz.cast(is.readObject());
        } catch (Throwable t) {}
        return data;
    }

    public static synchronized <T> String readJsonFile(Context context, Class<T> clazz) {
        // Lines are joined without separators, so line breaks are dropped; a missing file yields
        // an empty string.
        StringBuilder result = new StringBuilder();
        try {
            String filename = clazz.getSimpleName() + ".json";
            File file = new File(context.getFilesDir(), filename);
            BufferedReader reader = new BufferedReader(new FileReader(file));

            String line = null;
            while  ((line = reader.readLine()) != null) {
                result.append(line);
            }

            reader.close();

        } catch (Throwable t) {}
        return result.toString();
    }

    public static synchronized <T extends JsonSerializable> String getJson(Context context, Class<T> clazz) {
        String result = readJsonFile(context, clazz);
        // Empty means the JSON file is missing or blank, which triggers the migration from the .db
        // object.
        if (result.isEmpty()) {
            T obj = readObject(context, clazz);
            if (obj != null) {
                result = obj.toJson().toString();
                try {
                    writeJsonFile(context, result, clazz);
                    // Replacing the object with a serialized null makes readObject return null
                    // afterwards, so the migration does not repeat.
                    writeObject(context, null, clazz);
                } catch (Throwable t) {}
            }
        }
        return result;
    }

    /**
     * Writes obj cast to the class and returns it; a null obj writes a null reference. On failure
     * it logs a warning and returns null.
     */
    private static synchronized <T> T writeObject(Context context, Object obj, Class<T> clazz) {
        try {
            FileOutputStream fos = context.openFileOutput(clazz.getSimpleName() + ".db", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(clazz.cast(obj));
            os.close();
            fos.close();
            return clazz.cast(obj);
        } catch (Throwable t) {
            DebugLogger.logError(new Throwable(String.format("Error saving data for %s. ", clazz.getSimpleName()), t), "mdm-core", Log.WARN);
            return null;
        }
    }

    public static synchronized <T> void writeJsonFile(Context context, String json, Class<T> clazz) {
        try {
            String filename = clazz.getSimpleName() + ".json";
            File file = new File(context.getFilesDir(), filename);
            // false truncates and replaces the file instead of appending.
            try (FileOutputStream fos = new FileOutputStream(file, false)) {
                fos.write(json.getBytes());
            }
        } catch (Throwable t) {
            DebugLogger.logError(new Throwable(String.format("Error saving data for %s. ", clazz.getSimpleName()), t), "mdm-core", Log.WARN);
        }
    }
}
