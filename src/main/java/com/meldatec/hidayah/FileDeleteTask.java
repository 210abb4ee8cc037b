package com.meldatec.hidayah;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file off the main thread and reports whether it is gone. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    public interface DeleteCallback {
        void onResult(boolean ok);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        File file = new File(paths[0]);
        return file.delete() || !file.exists();
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        callback.onResult(ok);
    }
}
