package net.brabevel.oitalk.chat.share;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import androidx.core.app.ActivityCompat;

import java.util.List;

import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.RealPathUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;

public class SharedSplashActivity extends BasePermissionActivityV2 {
    private static final int SPLASH_DELAY_MS = 500;

    /**
     * Stops at the first failure: -1 for a non-image, -2 for a GIF over 5242880 bytes (5 × 1024 ×
     * 1024), 0 if all pass. Example: a JPEG, a 6 MiB GIF, then a text file gives -2.
     */
    private int validateImages(List<Uri> uris){
        for (Uri uri : uris) {
            String path = RealPathUtil.getRealPath(SharedSplashActivity.this, uri);
            if (!FileUtil.isImageFile(path)){
                return -1;
            }

            if (FileUtil.isGifFile(path)){
                long fileSize = FileUtil.getFileSize(path);
                if (fileSize > 5242880L){
                    return -2;
                }
            }
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is created with the splash theme.
        setTheme(R.style.SplashTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        setScreenUnlockCheckEnabled(false);

        String action = this.getIntent().getAction();
        String mimeType = this.getIntent().getType();
        // Null becomes "" so the equals and startsWith calls below can't throw.
        if (mimeType == null) {
            mimeType = "";
        }

        if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
            final int FAIL = -1;

            String msg = "";
            if (mimeType.equals("*/*")){
                msg = getString(R.string.msg_do_not_shared_milti_image);
                showToast(msg);
                ActivityCompat.finishAffinity(this);
                return;
            }

            // Only image types are validated here; other types go straight on to the permission
            // check.
            if (mimeType.startsWith("image/")) {
                List<Uri> imageUris = this.getIntent().getParcelableArrayListExtra("android.intent.extra.STREAM");
                // A missing stream list counts as valid.
                int ret = (imageUris != null ? validateImages(imageUris) : 0);
                if (ret < 0){
                    if (ret == FAIL) {
                        msg = getString(R.string.msg_do_not_shared_milti_image);
                    } else {
                        msg = getString(R.string.msg_only_gif_files_smaller_than_5BM_can_be_shared);
                    }

                    showToast(msg);
                    ActivityCompat.finishAffinity(this);
                    return;
                }
                int size = (imageUris != null ? imageUris.size() : 0);
                // 30 images pass and 31 fail; validation runs first, so a bad file is reported
                // before the count.
                if (size > 30) {
                    msg = getString(R.string.msg_can_only_sharee_up_30_photos);
                    showToast(msg);
                    ActivityCompat.finishAffinity(this);
                    return;
                }
            }
        }

        // When the permissions aren't granted, no launch is scheduled here.
        if (isCheckSelfEssentialPermissionGranted()) {
            new Handler().postDelayed(() -> startSharedListActivity(), SPLASH_DELAY_MS);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade applies to this closing transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Copies the action, MIME type and unlock flag. Text and location shares carry EXTRA_TEXT;
     * other shares carry one or more stream URIs plus the large-file flag, and multiple shares
     * also carry the collage flag, which defaults to the saved preference.
     */
    private void startSharedListActivity() {
        Intent intent = new Intent(SharedSplashActivity.this, SharedListActivity.class);
        final String action = getIntent().getAction();
        final String mimeType = getIntent().getType();
        boolean unlockScreen = getIntent().getBooleanExtra("unlock_screen", true);

        intent.setAction(action);
        intent.putExtra("mimeType", mimeType);
        intent.putExtra("unlock_screen", unlockScreen);

        if ("text/plain".equals(mimeType) || "text/location".equals(mimeType)) {
            intent.putExtra("android.intent.extra.TEXT", getIntent().getStringExtra("android.intent.extra.TEXT"));
        } else {
            if (Intent.ACTION_SEND.equals(action)) {
                intent.putExtra("android.intent.extra.STREAM", (Parcelable)getIntent().getParcelableExtra("android.intent.extra.STREAM"));
            } else if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
                intent.putExtra("android.intent.extra.STREAM", getIntent().getParcelableArrayListExtra("android.intent.extra.STREAM"));
                intent.putExtra("is_collage_photos", getIntent().getBooleanExtra("is_collage_photos", PreferenceUtil.getInstance(SharedSplashActivity.this).isCollagePhotosChecked()));
            }
            intent.putExtra("is_attach_largefile", getIntent().getBooleanExtra("is_attach_largefile", false));
        }
        // NEW_TASK with CLEAR_TASK starts the list screen as the only activity in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }
}
