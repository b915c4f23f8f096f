/*
 * Keeps a queue of pending requests (url, content, method, time) in memory, backed by a JSON file.
 * Every method is synchronized on the class, so lazy loading, appending and writing never
 * interleave with each other. enqueue loads the queue if needed, appends an entry and rewrites the
 * file. getQueue returns the cached object itself. setQueue replaces the cache and persists it.
 */
package mdm.core;

import android.content.Context;

import app.storage.FileStore;

import br.com.quadevo.mdm.libs.android.core.models.MDMNewQueue;
import br.com.quadevo.mdm.libs.android.core.models.MDMQueueData;

import java.util.Date;

import org.json.JSONObject;

public final class MdmQueueStore {
  /**
   * Null until the first enqueue or getQueue call loads it from the file.
   */
  private static MDMNewQueue queue = null;

  public static synchronized void enqueue(
      String url, String content, String method, Date dateTime, Context context) {
    // Stored JSON that cannot be parsed is ignored silently, and the queue starts empty.
    if (queue == null) {
      JSONObject json = null;
      var stringJson = FileStore.getJson(context, MDMNewQueue.class);
      if (!stringJson.isEmpty()) {
        try {
          json = new JSONObject(stringJson);
        } catch (Throwable throwable) {
        }
      }
      queue = new MDMNewQueue();
      if (json != null) {
        queue.fromJson(json);
      }
    }
    // The whole queue is rewritten on every append, so file size grows with the number of pending
    // entries.
    queue.addData(new MDMQueueData(dateTime, content, url, method));
    FileStore.writeJsonFile(context, queue.toJson().toString(), MDMNewQueue.class);
  }

  public static synchronized MDMNewQueue getQueue(Context context) {
    if (queue == null) {
      JSONObject json = null;
      var stringJson = FileStore.getJson(context, MDMNewQueue.class);
      if (!stringJson.isEmpty()) {
        try {
          json = new JSONObject(stringJson);
        } catch (Throwable throwable) {
        }
      }
      queue = new MDMNewQueue();
      if (json != null) queue.fromJson(json);
    }
    // Callers get the shared cached instance. Changes made to it reach the file only through a
    // later enqueue or setQueue.
    return queue;
  }

  public static synchronized void setQueue(MDMNewQueue receivedQueue, Context context) {
    queue = receivedQueue;
    // The file is overwritten with the given queue, which becomes the cache for later calls.
    FileStore.writeJsonFile(context, queue.toJson().toString(), MDMNewQueue.class);
  }
}
