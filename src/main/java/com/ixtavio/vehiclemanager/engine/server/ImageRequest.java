/*
 * Moves images between the app and a server, using plain HttpURLConnection on worker threads and
 * Volley for cached display. uploadImage writes a hand-built multipart body with one file part,
 * reports whole-percent progress, and parses the reply as JSON. downloadFile fetches bytes through
 * read and decodes them into a Bitmap. Listener calls are posted to a main-looper Handler, so they
 * arrive on the UI thread in the order posted. loadImage needs BaseRequest.initialize to have run
 * first, because the shared ImageLoader is built once on that queue.
 */
package com.ixtavio.vehiclemanager.engine.server;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image transfers: multipart upload and download on a worker thread, with callbacks on the main
 * thread, and cached loading through Volley's ImageLoader.
 */
public class ImageRequest extends BaseRequest {
    /**
     * Separates the multipart parts, so it must appear identically in the Content-Type header, the
     * part head and the tail. It must also not occur inside the file bytes.
     */
    private static final String BOUNDARY = "----IxtavioFormBoundary7MA4YWxk";
    /**
     * Static, so every ImageRequest shares one loader and one memory cache; it is built lazily by
     * the first loadImage call.
     */
    private static ImageLoader mImageLoader;

    /**
     * Bound to the main looper, so callbacks posted from worker threads run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Callbacks arrive on the main thread. Progress may fire several times before a single success
     * or failure.
     */
    public interface UploadListener {
        void onUploadSuccess(JSONObject jo);

        void onUploadFailure();

        void onUpdateProgress(int percent);
    }

    /**
     * Progress comes only when the server sends a content length; a success or a failure call
     * follows.
     */
    public interface DownloadListener {
        void onUpdateProgress(int progress);

        void onDownloadSuccess(Bitmap photo);

        void onDownloadFailure();
    }

    public void uploadImage(final String url, final File file, final UploadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Part header: the boundary line, a form field named file carrying the file's
                    // own name, and a generic binary content type, ending in the blank line before
                    // the bytes.
                    byte[] head = ("--" + BOUNDARY + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
                    // Closing boundary; the two trailing dashes end the multipart body.
                    byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
                    // An empty file gives 0, and the loop below never runs, so the percent
                    // division is never reached.
                    long total = file.length();

                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    // Exact byte count of head, file and tail, e.g. 90 + 10000 + 40 = 10130. The
                    // body then streams unbuffered, and writing a different number of bytes makes
                    // the request fail.
                    connection.setFixedLengthStreamingMode(head.length + total + tail.length);

                    OutputStream out = connection.getOutputStream();
                    out.write(head);
                    InputStream in = new FileInputStream(file);
                    byte[] buffer = new byte[4096];
                    long sent = 0;
                    int percent = -1;
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                        sent += length;
                        // Posts only when the whole percent changes, e.g. a 10000-byte file in
                        // 4096-byte chunks reports 40, 81 and 100. Because percent starts at -1,
                        // the first chunk always reports.
                        if (sent * 100 / total != percent) {
                            percent = (int) (sent * 100 / total);
                            postUploadProgress(listener, percent);
                        }
                    }
                    in.close();
                    // The tail goes after all file bytes, so the total matches the fixed length
                    // declared above.
                    out.write(tail);
                    out.close();

                    // Reading the reply completes the request, with a null listener so no download
                    // progress is posted. An error status or a body that is not a JSON object
                    // throws into the catch.
                    final JSONObject answer = new JSONObject(new String(read(connection, null), "UTF-8"));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadSuccess(answer);
                        }
                    });
                } catch (Exception e) {
                    // Any exception, whether I/O, URL or JSON parsing, ends in a single failure
                    // callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUploadFailure();
                        }
                    });
                }
            }
        }).start();
    }

    public void downloadFile(final String url, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null on an I/O error or when the bytes do not decode as an image, and
                // either case leads to onDownloadFailure.
                Bitmap bitmap = null;
                try {
                    // Passing the listener makes read post progress for this download.
                    byte[] data = read((HttpURLConnection) new URL(url).openConnection(), listener);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Copied to a final local so the posted Runnable can capture it.
                final Bitmap photo = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (photo != null) {
                            listener.onDownloadSuccess(photo);
                        } else {
                            listener.onDownloadFailure();
                        }
                    }
                });
            }
        }).start();
    }

    public void loadImage(String url, ImageLoader.ImageListener listener) {
        if (mImageLoader == null) {
            // The limit is 4 * 1024 * 1024 = 4194304 bytes, measured by each bitmap's byte count.
            // A 1000x1000 ARGB_8888 image (4000000 bytes) nearly fills it, and least recently used
            // entries are evicted past the limit.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            // Keeps the queue made by BaseRequest.initialize, which must have run before the first
            // loadImage.
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String key) {
                    return cache.get(key);
                }

                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    cache.put(key, bitmap);
                }
            });
        }
        // Volley's ImageLoader answers from the cache at once when it can; otherwise it queues a
        // request and stores the result in this cache.
        mImageLoader.get(url, listener);
    }

    /**
     * Reads the whole answer; with a listener, progress goes to it in percent of the content length.
     */
    private byte[] read(HttpURLConnection connection, final DownloadListener listener) throws IOException {
        // This is -1 when the server sends no length, and the total > 0 check below then turns
        // progress off.
        int total = connection.getContentLength();
        // Throws IOException on connection errors and for HTTP error statuses, which both callers
        // turn into a failure callback.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int lastPercent = -1;
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
            // 100L makes the product a long, so large bodies do not overflow int; for example,
            // 30000000 bytes times 100 exceeds the int range. Progress is posted only when the
            // whole percent changes.
            if (listener != null && total > 0 && out.size() * 100L / total != lastPercent) {
                final int percent = (int) (out.size() * 100L / total);
                lastPercent = percent;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdateProgress(percent);
                    }
                });
            }
        }
        // Closes the stream and drops the connection once the whole body has been read.
        in.close();
        connection.disconnect();
        return out.toByteArray();
    }

    /**
     * Posts one upload progress value to the main thread; percent is final so the Runnable can
     * capture it.
     */
    private void postUploadProgress(final UploadListener listener, final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateProgress(percent);
            }
        });
    }
}
