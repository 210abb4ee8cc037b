/*
 * Fetches the statistics page that sits beside a stream URL, on the background thread of the
 * MetadataTask base, and turns it into a DownloadResult. The markup is stripped from the page and
 * the remaining text is split on commas. The first six fields are parsed as integers and the
 * seventh is kept as the song title. Any network or parse failure yields DownloadResult.none()
 * instead of an exception.
 */
package com.meldatec.hidayah;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream server's statistics page, 7.html beside the stream: "current listeners,
 * stream status, peak listeners, max listeners, unique listeners, bitrate, song title".
 */
public class StreamMetadataTask extends MetadataTask<String> {
    public StreamMetadataTask(MetadataTaskListener listener) {
        super(listener);
    }

    @Override
    protected DownloadResult doInBackground(String... uris) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(uris[0]), "/7.html").openConnection();
            // the server answers the page, not the stream, to a browser
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reading stops early once the task is cancelled, and whatever part of the page
                // has arrived is still parsed below.
                for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) page.write(buffer, 0, n);
                String text = page.toString("UTF-8").replaceAll("<[^>]*>", "").trim();
                // The limit of 7 keeps commas inside the song title, so "5,1,9,100,7,128,Artist,
                // Song" gives the title "Artist, Song". Fewer than seven fields throws
                // ArrayIndexOutOfBoundsException, which the RuntimeException catch below handles.
                String[] fields = text.split(",", 7);
                DownloadResult result = new DownloadResult(fields[6].trim());
                result.listeners = Integer.parseInt(fields[0].trim());
                result.online = Integer.parseInt(fields[1].trim());
                result.peakListeners = Integer.parseInt(fields[2].trim());
                result.maxListeners = Integer.parseInt(fields[3].trim());
                result.uniqueListeners = Integer.parseInt(fields[4].trim());
                result.bitrate = Integer.parseInt(fields[5].trim());
                return result;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            // Timeouts, HTTP errors and malformed numbers all end here.
            return DownloadResult.none();
        }
    }
}
