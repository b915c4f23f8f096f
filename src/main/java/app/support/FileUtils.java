/*
 * Provides file helpers rooted at the parent of the app's files directory; CacheManager keeps its
 * cache tree there. Reads return the text with line breaks normalized to \n and no trailing
 * newline, and they return "" when reading fails. Writes create missing parent directories,
 * overwrite the file and report success as a boolean. Every read and write logs its path and full
 * text at debug level.
 */
package app.support;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public final class FileUtils {

  /**
   * Deletes depth-first, children before their directory, because a non-empty directory cannot be
   * deleted. The boolean result of delete is ignored.
   */
  public static void deleteRecursively(File file) {

    if (file.isDirectory()) {

      for (File fl : file.listFiles()) {
        deleteRecursively(fl);
      }
    }

    file.delete();

    Log.d("AppCatalogLog", FileUtils.class.getSimpleName() + " - deleted file: " + file.getName());
  }

  public static boolean fileExists(Context context, String filename) {
    File file = new File(getAppDataPath(context) + File.separator + filename);
    return file.exists();
  }

  /**
   * The returned path ends with a separator, so callers can append relative paths to it directly.
   */
  public static String getAppDataPath(Context context) {
    if (context != null) {
      return context.getFilesDir().getParent() + File.separator;
    }
    return null;
  }

  /**
   * Only a missing file is caught here; readAllText turns other I/O errors into "".
   */
  public static String readFileText(Context context, String filename) {

    try {

      Log.d("AppCatalogLog", FileUtils.class.getSimpleName() + " - reading from file: " + filename);

      final BufferedReader br = new BufferedReader(new FileReader(new File(getAppDataPath(context) + filename)));

      return readAllText(br);

    } catch (FileNotFoundException e1) {

      e1.printStackTrace();

      return "";
    }
  }

  /**
   * Lines "a" and "b" build "a\nb\n", and the last newline is dropped, giving "a\nb". Line breaks
   * written as \r\n also come back as \n.
   */
  public static String readAllText(BufferedReader br) {

    try {

      final StringBuilder textBuilder = new StringBuilder();
      String line = "";
      while ((line = br.readLine()) != null) {
        textBuilder.append(line);
        textBuilder.append('\n');
      }
      if (textBuilder.length() > 0) {
        textBuilder.deleteCharAt(textBuilder.length() - 1);
      }

      br.close();

      final String readText = textBuilder.toString();

      Log.d("AppCatalogLog", FileUtils.class.getSimpleName() + " - readText: " + readText);

      return readText;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return "";
  }

  public static boolean writeFileText(Context context, String filename, String cache) {

    try {

      final File file = new File(getAppDataPath(context) + File.separator + filename);
      Log.d("AppCatalogLog", FileUtils.class.getSimpleName() + " - saving text: " + cache);
      Log.d("AppCatalogLog", FileUtils.class.getSimpleName() + " - into file: " + filename);

      // Creates the cache/<language>/<key> folders on the first write for that key.
      if (!file.getParentFile().exists())
        file.getParentFile().mkdirs();

      file.createNewFile();

      try (FileOutputStream fOut = new FileOutputStream(file)) {
        // Uses the platform default charset, which matches how md5 encodes the same text.
        fOut.write(cache.getBytes());
        fOut.flush();
      }

      Log.d("AppCatalogLog", FileUtils.class.getSimpleName() + " - saving complete: " + filename);

      return true;

    } catch (IOException e) {
      e.printStackTrace();
    }

    return false;
  }
}
