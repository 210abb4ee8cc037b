/*
 * Makes a track the device's default ringtone, notification sound or alarm sound, working on the
 * service's worker thread. It first chooses the public folder for that type. It then fills the
 * file there with copyTrack, which takes the asset, the cached copy or a fresh download. Next it
 * inserts a media store row for the file and sets that row as the default. The outcome goes back
 * as a local broadcast whose action is PREFIX plus RINGTONE_SET or ERROR.
 */
package com.meldatec.hidayah;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification or alarm sound: copies it (from the assets,
 * the audio cache, or the network) to the shared folder for that sound type, registers it with
 * the media store and sets it as the default. Answers RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * The prefix shared by the extra keys read here and by both answer actions.
     */
    private static final String PREFIX = "com.meldatec.hidayah.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without the extra, the track becomes the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // The answer starts as success and only a caught failure switches it to ERROR.
        Intent answer = new Intent(PREFIX + "RINGTONE_SET");
        try {
            // TYPE_ALARM goes to Alarms and TYPE_NOTIFICATION to Notifications; any other type
            // goes to Ringtones.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            // The file is named after the last segment of the track's URI, so a track with the
            // same name replaces the earlier file.
            String name = Uri.parse(item.uri).getLastPathSegment();
            File file = new File(dir, name);
            copyTrack(item, folder, file);

            String mimeType = URLConnection.guessContentTypeFromName(name);
            ContentValues values = new ContentValues();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // the media store names the file itself: the one just written there
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            } else {
                // Before Android Q the row points at the written file through its absolute path.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            }
            // A missing or empty track title falls back to the file name.
            values.put(MediaStore.MediaColumns.TITLE, item.title != null && item.title.length() > 0 ? item.title : name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
            // Exactly one of the three flags is true, matching the type, and the track is kept out
            // of the music list.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            // A failed insert is treated like any other error, so the default is left unchanged
            // and ERROR is sent.
            if (uri == null) throw new IOException("The media store did not take " + file);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            answer.setAction(PREFIX + "ERROR");
        }
        // Sent on both paths, so the caller always hears back once for each request.
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer.addCategory(Intent.CATEGORY_DEFAULT));
    }

    private void copyTrack(AudioItem item, String folder, File to) throws IOException {
        // A remote track is copied from the audio cache only when the cache lists it and the file
        // still exists. Otherwise it is downloaded straight to the target, and a failed download
        // counts as an error.
        if (item.isRemote()) {
            AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
            File cached = cache != null && cache.isDownloaded(item.uri) ? new File(cache.getFilePath(item.uri)) : null;
            if (cached == null || !cached.exists()) {
                if (!Downloader.download(item.uri, to, "audio/*", null, null)) throw new IOException("Download stopped");
                return;
            }
            copy(new FileInputStream(cached), to);
        } else {
            // A local track is an asset path, placed under the folder when one is given.
            copy(getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri), to);
        }
    }

    private static void copy(InputStream source, File to) throws IOException {
        // Both streams are closed when the copy ends or fails, including the source opened by the
        // caller.
        try (InputStream in = source; OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
    }
}
