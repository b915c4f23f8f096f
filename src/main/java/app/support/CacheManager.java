/*
 * Stores and reads JSON-wrapped text caches under the app data directory, laid out as
 * cache/<language>/<key>[/<filename>], with the language defaulting to the device locale. Writes
 * wrap the text in a CacheFile carrying an MD5 hex hash and a timestamp, then serialize it with
 * Gson and save it through FileUtils. Reads parse that JSON back. When parsing gives null, the
 * code falls back to bundled assets, first for the device's two-letter language and then for
 * English. If neither asset exists it returns an empty CacheFile. This class writes the hash and
 * timestamp but never checks them.
 */
package app.support;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lge.appcatalog.bean.CacheFile;

import app.model.CacheKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class CacheManager {

  public static boolean existsInCache(Context context, CacheKey cacheKey, String name, String language) {

    final String cachePath = buildCachePath(cacheKey, name, language);

    return FileUtils.fileExists(context, cachePath);
  }

  /**
   * An empty filename adds no path segment, so this removes the whole key directory for the
   * current locale only; caches stored under other language folders remain.
   */
  public static void deleteCache(Context context, CacheKey cacheKey) {

    final String cachePath = buildCachePath(cacheKey, "", "");

    FileUtils.deleteRecursively(new File(FileUtils.getAppDataPath(context) + cachePath));
  }

  public static CacheFile loadCache(Context context, CacheKey cacheKey) {

    return readCache(context, cacheKey, "", "");
  }

  public static CacheFile loadCacheByKey(Context context, CacheKey cacheKey, String filename) {

    return readCache(context, cacheKey, filename, "");
  }

  /**
   * A missing file makes readFileText return "", and Gson parses "" to null, so an absent cache
   * falls through to the bundled assets.
   */
  private static CacheFile readCache(Context context, CacheKey cacheKey, String filename, String language) {

    final String cachePath = buildCachePath(cacheKey, filename, language);

    Log.d("AppCatalogLog", CacheManager.class.getSimpleName() + " - reading from cache: " + cachePath);

    final CacheFile cacheFile = parseCacheFile(FileUtils.readFileText(context, cachePath));

    if (cacheFile == null) {
      return readPreloadedCache(context, cacheKey, filename);
    }

    return cacheFile;
  }

  /**
   * With key "home", filename "x.json", an empty language and the locale en_US, this builds
   * "cache/en_US/home/x.json".
   */
  private static String buildCachePath(CacheKey cacheKey, String filename, String language) {

    language = language.isEmpty() ? Locale.getDefault().toString() : language;

    String path = "cache" +
      File.separator + language +
      File.separator + cacheKey.getKey();

    if (!filename.isEmpty()) {
      path += File.separator + filename;
    }

    return path;
  }

  public static CacheFile loadPreloadedContent(Context context, CacheKey cacheKey, String filename) {

    return readPreloadedCache(context, cacheKey, filename);
  }

  private static CacheFile readPreloadedCache(Context context, CacheKey cacheKey, String filename) {

    final AssetManager assetManager = context.getAssets();
    InputStream  inputStream;

    try {

      // Assets use the two-letter language, so the locale pt_BR opens "cache/pt/<key>" even though
      // disk caches for that locale live under "pt_BR".
      String cachePath = buildCachePath(cacheKey, filename, Locale.getDefault().getLanguage().substring(0, 2));

      Log.d("AppCatalogLog", CacheManager.class.getSimpleName() + " - cache not found. Reading from preloaded content: " + cachePath);

      inputStream = assetManager.open(cachePath);

    } catch (IOException e) {
      e.printStackTrace();

      try {

        String cachePath = buildCachePath(cacheKey, filename, Language.ENGLISH.getCode());

        Log.d("AppCatalogLog", CacheManager.class.getSimpleName() + " - preloaded content not found. Reading from default preloaded content: " + cachePath);

        inputStream = assetManager.open(cachePath);
      } catch (IOException e1) {
        e1.printStackTrace();

        Log.d("AppCatalogLog", CacheManager.class.getSimpleName() + " - default preloaded content not found. Returning empty cache");

        // Callers never receive null from this method: they get either the parsed or asset content
        // or a fresh CacheFile.
        return new CacheFile();
      }
    }

    CacheFile cacheFile = new CacheFile();
    // readAllText consumes and closes the asset stream's reader.
    cacheFile.setContent(FileUtils.readAllText(new BufferedReader(new InputStreamReader(inputStream))));

    return cacheFile;
  }

  /**
   * Returns the MD5 of the string's default-charset bytes as lowercase hex, 32 characters long, or
   * "" if MD5 is unavailable.
   */
  public static String md5(String s) {
    try {
      // Create MD5 Hash
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      // Create Hex String
      StringBuilder hexString = new StringBuilder();
      for (byte aMessageDigest : messageDigest) {
        String h = Integer.toHexString(0xFF & aMessageDigest);
        // Pads single-digit bytes, so 0x0a becomes "0a" rather than "a"; this keeps the length
        // fixed.
        while (h.length() < 2)
          h = "0" + h;
        hexString.append(h);
      }
      return hexString.toString();

    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * An empty language falls back to the device locale. The result is FileUtils' success flag.
   */
  public static boolean writeCache(Context context, String language, CacheKey cacheKey, String cache) {

    final String cachePath = buildCachePath(cacheKey, "", language);

    return FileUtils.writeFileText(context, cachePath, toCacheJson(cache));

  }

  public static boolean writeCacheWithName(Context context, String language, CacheKey cacheKey, String filename, String cache) {

    final String cachePath = buildCachePath(cacheKey, filename, language);

    return FileUtils.writeFileText(context, cachePath, toCacheJson(cache));

  }

  /**
   * Returns null on malformed JSON as well as on empty input; readCache treats both as a missing
   * cache.
   */
  private static CacheFile parseCacheFile(String jsonString) {
    final Gson gson = new Gson();

    try {
      return gson.fromJson(jsonString, CacheFile.class);
    } catch (JsonSyntaxException e) {
      e.printStackTrace();
    }

    return null;
  }

  private static String toCacheJson(String content) {

    final Gson gson     = new Gson();
    final CacheFile cache = new CacheFile();

    cache.setContent(content);
    cache.setHash(md5(content));
    cache.setTimestamp(System.currentTimeMillis());

    return gson.toJson(cache);
  }
}
