package app.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.bootstrap.AppUtils;
import io.torlatia.effectiveone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Stores an image picked for a role. params are the bitmap, the pick result intent and the image
 * path the role had; the bitmap is written as a PNG under the app's role_images folder, a previous
 * image in that folder is removed, and the new path becomes the ROLE_IMAGE_PATH tag of the view,
 * which the role save reads.
 */
public final class SaveRoleImageTask extends AsyncTask<Object, Void, String> {
    public final WeakReference<Context> contextRef;
    public final WeakReference<ImageView> imageViewRef;
    public final boolean showProgress;
    public AlertDialog progressDialog;

    public SaveRoleImageTask(Context context, ImageView imageView, boolean showProgress) {
        this.contextRef = new WeakReference<>(context);
        this.imageViewRef = new WeakReference<>(imageView);
        this.showProgress = showProgress;
    }

    @Override
    public final void onPreExecute() {
        if (showProgress && contextRef.get() != null) {
            progressDialog = AppUtils.createProgressDialog(contextRef.get(), -1, false, false);
            progressDialog.show();
        }
    }

    /**
     * The path of the stored image, or null when there is no bitmap or it could not be written.
     */
    @Override
    public final String doInBackground(Object... params) {
        Context context = contextRef.get();
        if (context == null || params == null || params.length == 0 || !(params[0] instanceof Bitmap)) {
            return null;
        }
        File folder = new File(context.getFilesDir(), "role_images");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, "role_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!((Bitmap) params[0]).compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        String oldPath = params.length > 2 && params[2] != null ? params[2].toString() : null;
        if (oldPath != null && !oldPath.equals(file.getPath())) {
            File old = new File(oldPath);
            if (folder.equals(old.getParentFile())) {
                old.delete();
            }
        }
        return file.getPath();
    }

    @Override
    public final void onPostExecute(String path) {
        ImageView imageView = imageViewRef.get();
        if (path != null && imageView != null) {
            imageView.setTag(R.id.ROLE_IMAGE_PATH, path);
        }
        if (showProgress) {
            AppUtils.dismissDialogSafely(progressDialog);
        }
    }
}
