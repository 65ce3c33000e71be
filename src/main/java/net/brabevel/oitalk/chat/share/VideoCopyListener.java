/*
 * Glide listener for a shared video clip whose real path could not be resolved. Once Glide has
 * downloaded the URI to a local file, the activity copies that file into app-private storage under
 * the clip's file name, and VideoCopyCallback handles the result through the fields kept here. A
 * failed download hides the progress indicator, unless its id is -1, and shows the failure toast.
 */
package net.brabevel.oitalk.chat.share;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;

class VideoCopyListener implements RequestListener<File> {
    final SharedListActivity activity;
    final int progressId;
    final String fileName;
    final ArrayList paths;
    final Bundle bundle;
    final Callbacks.Callback0 callback;

    VideoCopyListener(SharedListActivity activity, int progressId, String fileName, ArrayList paths, Bundle bundle, Callbacks.Callback0 callback) {
        this.activity = activity;
        this.progressId = progressId;
        this.fileName = fileName;
        this.paths = paths;
        this.bundle = bundle;
        this.callback = callback;
    }

    @Override
    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        activity.copyUriInBackground(Uri.fromFile(resource), "", fileName, new VideoCopyCallback(this));
        // Returning false keeps Glide's usual target handling in both outcomes.
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
        if(progressId != -1) activity.hideProgress(progressId);
        activity.showToast(activity.getString(R.string.msg_fail_shared));
        return false;
    }
}
