/*
 * Downloads string-keyed resources to disk through a lazily created singleton and reports each
 * result on the main thread. init must run first, because download, getFile and isCached use the
 * executor, name generator and directories it sets. The tasks map keeps at most one live
 * ResourceDownloadTask per key, and ListenerWrapper removes that entry when the task posts success
 * or failure. getFile, isCached and ResourceDownloadTask.resolveFile all derive the same path: an
 * MD5-based file name placed in cacheDir, or in fallbackDir when cacheDir is missing and cannot be
 * created.
 */
package com.norvetra.resource.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.deque.LIFOLinkedBlockingDeque;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ResourceCache {
  /**
   * volatile makes a fully constructed instance visible to threads that pass the unlocked null
   * check.
   */
  private static volatile ResourceCache instance = null;

  protected Context context;
  protected File cacheDir;
  protected File fallbackDir;
  protected FileNameGenerator keyGenerator;
  private Executor executor;
  private Handler mainHandler;
  private boolean initialized = false;

  private HashMap<String, ResourceDownloadTask> tasks = new HashMap<>();

  protected ResourceCache(){
  }

  public interface DownloadListener{
    void onSuccess(String key);
    void onProgress(String key, int curr, int total);
    void onFailure(String key);
  }

  /**
   * The lock is held on ImageLoader.class, not on ResourceCache.
   */
  public static ResourceCache getInstance(){
    // The second check inside the lock ensures that two threads racing past the first check create
    // only one instance.
    if(instance == null){
      synchronized (ImageLoader.class){
        if(instance == null){
          instance = new ResourceCache();
        }
      }
    }
    return instance;
  }

  /**
   * Only the first call takes effect, so later calls with another context are ignored; the
   * application context is kept rather than the caller's.
   */
  public void init(Context context){
    if(!initialized) {
      this.context = context.getApplicationContext();
      keyGenerator = new Md5FileNameGenerator();
      cacheDir = StorageUtils.getCacheDirectory(this.context);
      fallbackDir = getResourceDir(this.context);
      // Three fixed threads, so at most three downloads run at once.
      executor = createExecutor();
      mainHandler = new Handler(Looper.getMainLooper());
      initialized = true;
    }
  }

  /**
   * If an unfinished task already exists for the key, the call does nothing and this listener
   * never receives callbacks; a finished task that is still mapped is replaced by a new one.
   */
  public void download(String key, DownloadListener listener) {
    ResourceDownloadTask task = tasks.get(key);
    if(task == null || task.finished) {
      task = new ResourceDownloadTask(context, key, keyGenerator, cacheDir, fallbackDir);
      // The wrapper clears the map entry before the caller's listener runs, so that listener may
      // start a fresh download of the same key.
      task.setListener(new ListenerWrapper(listener));
      task.setHandler(mainHandler);
      tasks.put(key, task);
      executor.execute(task);
    }
  }

  /**
   * The map entry is removed at once, but task.cancel only reaches a fetcher that the task has
   * already created.
   */
  public void cancel(String key){
    ResourceDownloadTask task = tasks.get(key);
    if(task != null){
      task.cancel();
      tasks.remove(key);
    }
  }

  /**
   * Example: before init, keyGenerator is null and the name stays "flashlight". The returned file
   * may not exist yet, and isCached tells whether it does.
   */
  public File getFile(String key){
    String name = "flashlight";
    if(keyGenerator != null) {
      name = keyGenerator.generate(key);
    }

    if (TextUtils.isEmpty(name)) {
      name = "flashlight";
    }

    File dir = cacheDir;
    if (!cacheDir.exists()) {
      if (!cacheDir.mkdirs()) {
        // If cacheDir cannot be created and fallbackDir is also unusable, dir stays cacheDir.
        if (fallbackDir != null && (fallbackDir.exists() || fallbackDir.mkdirs())) {
          dir = fallbackDir;
        }
      }
    }

    return new File(dir, name);
  }

  /**
   * The task writes to a ".tmp" file and renames it only after a complete copy, so a half-written
   * download is not reported as cached.
   */
  public boolean isCached(String key){
    String name = "flashlight";
    if(keyGenerator != null){
      name = keyGenerator.generate(key);
    }

    if(TextUtils.isEmpty(name)){
      name = "flashlight";
    }

    File dir = cacheDir;
    if (!cacheDir.exists()) {
      if (!cacheDir.mkdirs()) {
        if (fallbackDir != null && (fallbackDir.exists() || fallbackDir.mkdirs())) {
          dir = fallbackDir;
        }
      }
    }

    File file = new File(dir, name);
    return file.exists();
  }

  /**
   * Its methods run on the main looper, because the task posts every callback through mainHandler.
   */
  private class ListenerWrapper implements DownloadListener{
    private DownloadListener delegate;

    ListenerWrapper(DownloadListener delegate){
      this.delegate = delegate;
    }

    @Override
    public void onSuccess(String key) {
      tasks.remove(key);
      delegate.onSuccess(key);
    }

    @Override
    public void onProgress(String key, int curr, int total) {
      delegate.onProgress(key, curr, total);
    }

    @Override
    public void onFailure(String key) {
      tasks.remove(key);
      delegate.onFailure(key);
    }
  }

  private Executor createExecutor(){
    int core = 3;
    // The LIFO deque means that when more than three downloads are queued, the most recently
    // requested one starts first; keep-alive has no effect because the core and maximum sizes are
    // equal.
    return new ThreadPoolExecutor(core, core, 0L, TimeUnit.MILLISECONDS,
            new LIFOLinkedBlockingDeque<Runnable>());
  }

  /**
   * Returns "fl-resources" under the cache directory chosen with the boolean false, or that base
   * directory itself if the subdirectory cannot be created.
   */
  private static File getResourceDir(Context context){
    File base = StorageUtils.getCacheDirectory(context, false);
    File dir = new File(base, "fl-resources");
    if(dir.exists() || dir.mkdir()){
      return dir;
    }
    return base;
  }
}
