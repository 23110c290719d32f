/*
 * Streams a file into an OkHttp request in 8 KB chunks and calls back after each chunk with the
 * percentage written so far. The media type comes from the file name, and the length is the file's
 * size when asked, so the file must not change between OkHttp's calls to contentLength and
 * writeTo.
 */
package com.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file as a request body that reports how much of it has been written, in percent, on the
 * thread that sends it.
 */
public class ProgressRequestBody extends RequestBody {

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }

    private final File file;
    private final UploadCallbacks callback;

    public ProgressRequestBody(File file, UploadCallbacks callback) {
        this.file = file;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        // The check is case-sensitive, so any name not ending exactly in ".png", ".PNG" included,
        // is labelled image/jpeg.
        return MediaType.parse(file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
    }

    @Override
    public long contentLength() {
        // File.length() gives 0 for a missing file; opening it in writeTo then throws
        // FileNotFoundException.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length(), done = 0;
        byte[] buffer = new byte[8192];
        InputStream in = new FileInputStream(file);
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                sink.write(buffer, 0, n);
                done += n;
                // Multiplying before dividing keeps the long arithmetic from truncating to 0: 4096
                // of 16384 bytes gives 25. An empty file reads -1 at once, so the division is
                // never reached.
                callback.onProgressUpdate((int) (100 * done / total));
            }
        } finally {
            // The finally block closes the stream even when writing to the sink throws, for
            // example when the connection drops.
            in.close();
        }
    }
}
