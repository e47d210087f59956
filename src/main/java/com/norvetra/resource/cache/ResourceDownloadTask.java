/*
 * Downloads a single resource to disk: it fetches a stream through ResourceFetcher, copies it into
 * a temporary file, and renames that file to the cache name. Every progress step and the final
 * outcome are posted as Runnables to the handler, so listener code runs on the handler's thread
 * rather than on the executor thread. ResourceCache reads finished to decide whether a mapped task
 * can be replaced, and it calls cancel from outside, which reaches the fetcher that run stored.
 * The target path follows the same directory fallback as ResourceCache.getFile.
 */
package com.norvetra.resource.cache;

import android.content.Context;
import android.os.Handler;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads one resource on an executor thread and posts progress, success or failure to the
 * listener through the handler. The task is also the progress callback (onBytesCopied) handed to the copy
 * routine.
 */
public class ResourceDownloadTask implements IoUtils.CopyListener,Runnable{
  private Context context;
  private String resourceName;
  protected final FileNameGenerator source;
  protected final File cacheDir;
  protected final File fallbackDir;

  /**
   * Used both as the output stream's buffer and as the copy chunk size.
   */
  protected int bufferSize = 32 * 1024;

  private ResourceCache.DownloadListener listener;

  /**
   * Written on the executor thread and read by ResourceCache.download on the caller's thread,
   * hence volatile.
   */
  public volatile boolean finished = false;

  private Handler handler;

  public ResourceDownloadTask(Context context, String resourceName, FileNameGenerator source,
                              File cacheDir, File fallbackDir){
    this.context = context;
    this.resourceName = resourceName;
    this.source = source;
    this.cacheDir = cacheDir;
    this.fallbackDir = fallbackDir;
  }

  public void setHandler(Handler handler){
    this.handler = handler;
  }

  public void setListener(ResourceCache.DownloadListener listener){
    this.listener = listener;
  }

  private boolean download() throws IOException {
    // The fetcher is stored before fetch so that cancel on another thread can reach it while the
    // fetch is blocked.
    fetcher = createFetcher();
    InputStream is = fetcher.fetch(resourceName, null);
    return writeToFile(resourceName, is, this);
  }

  /**
   * volatile so cancel sees the fetcher that run assigned on the executor thread.
   */
  private volatile ResourceFetcher fetcher;

  public void cancel(){
    if(fetcher != null){
      fetcher.cancel();
    }
  }

  private ResourceFetcher createFetcher(){
    return new ResourceFetcher(context);
  }

  // Writes into a ".tmp" file first and moves it into place only when the copy succeeded
  private boolean writeToFile(String key, InputStream is, IoUtils.CopyListener listener) throws IOException {
    // Example: if the key maps to the name N, the bytes go to "N.tmp" and are renamed to "N" only
    // when the copy returns true.
    File file = resolveFile(key);
    File tmpFile = new File(file.getAbsolutePath() + ".tmp");
    boolean saved = false;
    try {
      BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
      try {
        saved = IoUtils.copyStream(is, os, listener, bufferSize);
      } finally {
        IoUtils.closeSilently(os);
      }
    } finally {
      // The input stream is closed even when opening the output file or copying throws.
      IoUtils.closeSilently((Closeable) is);

      // A failed rename counts as failure, so the final name appears only with complete content.
      if (saved && !tmpFile.renameTo(file)) {
        saved = false;
      }
      if (!saved) {
        // Deleted on every failure, so no partial ".tmp" file is left behind.
        tmpFile.delete();
      }
    }
    return saved;
  }

  /**
   * Unlike ResourceCache.getFile, this has no "flashlight" default for an empty generated name.
   */
  protected File resolveFile(String key){
    String name = source.generate(key);
    File dir = cacheDir;
    if (!cacheDir.exists()) {
      if (!cacheDir.mkdirs()) {
        if (fallbackDir != null && (fallbackDir.exists() || fallbackDir.mkdirs())) {
          dir = fallbackDir;
        }
      }
    }

    return new File(dir, name);
  }

  private boolean notifyProgress(final int current, final int total){
    if(listener != null) {
      postOnHandler(new Runnable() {
        @Override
        public void run() {
          listener.onProgress(resourceName, current, total);
        }
      }, handler);
    }
    // Always returns true, so progress reporting never asks copyStream to stop.
    return true;
  }

  private boolean notifySuccess(){
    if(listener != null) {
      postOnHandler(new Runnable() {
        @Override
        public void run() {
          listener.onSuccess(resourceName);
        }
      }, handler);
    }
    return true;
  }

  private void notifyFailure(){
    if(listener != null) {
      postOnHandler(new Runnable() {
        @Override
        public void run() {
          listener.onFailure(resourceName);
        }
      }, handler);
    }
  }

  private void postOnHandler(Runnable runnable, Handler handler){
    // With no handler set, callbacks are dropped; ResourceCache always sets the main-thread
    // handler.
    if(handler != null) {
      handler.post(runnable);
    }
  }

  @Override
  public void run() {
    try{
      // Both a false result and an IOException from fetching or writing lead to notifyFailure.
      if(download()){
        notifySuccess();
      }else{
        notifyFailure();
      }
    }catch (IOException e){
      notifyFailure();
    }
    // Set after the callback is posted, so the listener may run before finished becomes true.
    finished = true;
  }

  @Override
  public boolean onBytesCopied(int current, int total) {
    return notifyProgress(current, total);
  }
}
