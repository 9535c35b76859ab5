/*
 * Writes a bitmap to a file named outfit.png in the app cache on a background thread and hands the
 * file to a listener on the main thread. Context and listener are held weakly, so a pending task
 * keeps neither alive, and the callback is skipped if the listener has been collected.
 */
package nl.bririlio.whattowear.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;

public class SaveImageTask extends AsyncTask<Bitmap, Void, File> {
    private WeakReference<Context> weakReferenceContext;
    private WeakReference<OnSaveDocumentListener> weakReferenceListener;

    public SaveImageTask(Context context , OnSaveDocumentListener listener) {
        this.weakReferenceContext = new WeakReference<>(context);
        this.weakReferenceListener = new WeakReference<>(listener);
    }

    @Override
    protected File doInBackground(Bitmap... bitmaps) {
        Context context = this.weakReferenceContext.get();
        // Execute with at least one bitmap; only the first is written.
        if (context == null || bitmaps == null) {
            return null;
        }

        // The path is fixed, so each save overwrites the previous image.
        File file = new File(context.getCacheDir(), "documents/outfit.png");
        FileUtils.createParentDirectories(file);
        FileUtils.writeImageToFile(bitmaps[0], file);
        return  file;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);

        // Also called with a null file when the context was gone in the background step.
        if (this.weakReferenceListener.get() != null) {
            this.weakReferenceListener.get().onDocumentSaved(file);
        }
    }

    public interface OnSaveDocumentListener {
        void onDocumentSaved(File file);
    }


}
