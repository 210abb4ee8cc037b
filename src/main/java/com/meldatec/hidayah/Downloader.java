package com.meldatec.hidayah;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Downloads over HTTP(S) into a file.
 */
public class Downloader {
    /** Told of a track's metadata download: its result, and the server's answer when it fails. */
    public interface TrackListener {
        void onDownloadResult(DownloadResult result);

        void onHtmlReceived(String message, int result);
    }

    /** Follows a download; onProgress returns true to stop it. */
    public interface ProgressListener {
        int getProgressInterval();

        boolean onProgress(long bytes);

        void setTotalBytes(long bytes);
    }

    /**
     * Fetches fromUri into toFile and returns whether it was completed. A refused content type or
     * an HTTP error throws IOException; a failed or stopped download leaves no file.
     */
    public static boolean download(String fromUri, File toFile, String accept, Collection<String> unacceptableMimeTypes,
                                   ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        if (accept != null) connection.setRequestProperty("Accept", accept);
        boolean complete = false;
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            }
            String type = connection.getContentType();
            type = type != null ? type.split(";")[0].trim().toLowerCase() : "";
            if (unacceptableMimeTypes != null && unacceptableMimeTypes.contains(type)) {
                throw new IOException("Unacceptable content type " + type + ": " + fromUri);
            }
            if (listener != null) listener.setTotalBytes(connection.getContentLengthLong());
            long interval = listener != null ? Math.max(1, listener.getProgressInterval()) : Long.MAX_VALUE;
            long bytes = 0, next = interval;
            byte[] buffer = new byte[16384];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(toFile)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    bytes += n;
                    if (bytes >= next) {
                        next = bytes + interval;
                        if (listener.onProgress(bytes)) return false;
                    }
                }
            }
            complete = true;
            return true;
        } finally {
            connection.disconnect();
            if (!complete) toFile.delete();
        }
    }
}
