/*
 * A Universal Image Loader downloader used directly through fetch. getStream picks the source by
 * URI scheme, and the overridden createConnection records each HTTP connection it opens. The
 * cancelled flag is checked before opening and before every read; once set, it is never cleared,
 * so an instance is single-use after cancel. cancel disconnects the last recorded connection.
 */
package com.norvetra.resource.cache;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Opens a resource by URI (http(s) and Universal Image Loader's other schemes). The stream's
 * available() is the content length. cancel(), from any thread, drops the connection and makes
 * further reads fail.
 */
public class ResourceFetcher extends BaseImageDownloader {
    /**
     * Written by cancel on one thread and read by the reading thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Set only when an http(s) URI opens a connection; otherwise it stays null and cancel has
     * nothing to disconnect.
     */
    private volatile HttpURLConnection connection;

    public ResourceFetcher(Context context) {
        super(context);
    }

    public InputStream fetch(String uri, Object extra) throws IOException {
        // A fetch after cancel fails before any connection is made.
        checkCancelled();
        // Only the two read methods check the flag; the other stream methods pass straight
        // through.
        return new FilterInputStream(getStream(uri, extra)) {
            @Override
            public int read() throws IOException {
                checkCancelled();
                return super.read();
            }

            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                checkCancelled();
                return super.read(buffer, offset, count);
            }
        };
    }

    public void cancel() {
        cancelled = true;
        // Copied to a local so that the null check and disconnect act on the same connection.
        HttpURLConnection current = connection;
        if (current != null) {
            // Disconnecting makes a read blocked on this connection fail, not just the next one.
            current.disconnect();
        }
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        // Recorded before returning, so a cancel during the download can reach this connection.
        connection = super.createConnection(url, extra);
        return connection;
    }

    private void checkCancelled() throws IOException {
        if (cancelled) {
            throw new IOException("cancelled");
        }
    }
}
