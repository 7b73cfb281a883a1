/*
 * doInBackground returns the absolute path on success and null on every failure, and onPostExecute
 * treats null as the signal to stay silent. The file and the callback are fixed at construction,
 * so each task saves to one file.
 */
package com.evsania.industloan.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.SignUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a Bitmap as JPEG to the given file off the UI thread, then reports the file's path on
 * the UI thread. Nothing is reported when writing fails or the activity is already finishing.
 */
public class BitmapSaveTask extends AsyncTask<Bitmap, Void, String> {
    private static final String TAG = "BitmapSaveTask";

    private final Activity activity;
    private final File file;
    private final SaveCallback callback;

    public BitmapSaveTask(Activity activity, File file, SaveCallback callback) {
        this.activity = activity;
        this.file = file;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        // Only the first bitmap passed to execute is saved; passing none, or a null one, is logged
        // and ends as a failure.
        Bitmap bitmap = bitmaps.length > 0 ? bitmaps[0] : null;
        if (bitmap == null) {
            Logger.error(TAG, "no bitmap to save");
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90 of 100; false from compress counts as a failure.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.error(TAG, "save " + file + " failed: " + e.getMessage());
            return null;
        } finally {
            // The finally block runs on each return after the stream is opened, so the stream is
            // closed on success and on failure alike.
            SignUtil.closeQuietly(out);
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // This runs on the UI thread. A null callback is allowed and skips reporting, and a
        // finishing activity gets no call.
        if (path == null || callback == null || activity.isFinishing()) {
            return;
        }
        callback.onSaved(path);
    }

    public interface SaveCallback {
        void onSaved(String path);
    }
}
