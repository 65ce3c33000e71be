/*
 * Shows the image given as the intent's data URI in a crop view, lets the user pick a free or
 * fixed aspect ratio, and returns the cropped result to the caller. A force_aspect_ratio extra
 * fixes one ratio and hides the ratio buttons, and it is kept across recreation through the saved
 * state. Pressing OK saves the crop to a new temporary file in the cache directory. The crop
 * view's completion callback then sets the result and finishes the activity. A failure to load the
 * image also ends the screen, with an error result.
 */
package net.brabevel.oitalk.imageviewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;

public class CropImageViewerActivity extends BasePermissionActivityV2
        implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    /**
     * These codes are both indexes into aspectRatioButtons and the values read from the
     * force_aspect_ratio extra. The code applies 9 by 16 for ASPECT_RATIO_9TO6.
     */
    public static final int ASPECT_RATIO_FREE = 0;
    public static final int ASPECT_RATIO_1TO1 = 1;
    public static final int ASPECT_RATIO_2TO1 = 2;
    public static final int ASPECT_RATIO_3TO4 = 3;
    public static final int ASPECT_RATIO_9TO6 = 4;

    private CropImageView cropImageView;
    private CropImageOptions cropOptions;
    /**
     * Flag value passed to setSystemUiVisibility in onCreate and each time the window regains
     * focus.
     */
    private int systemUiFlags = 4;

    private LinearLayout bottomContainer;
    private Uri imageUri;
    /**
     * -1 means no forced ratio, and the ratio buttons stay visible. Values 0 to 4 select one of
     * the ASPECT_RATIO codes.
     */
    private int forcedAspectRatio = -1;
    private LinearLayout selectedRatioButton;
    /**
     * One slot per ASPECT_RATIO code, filled in initView. The size of 5 must match the number of
     * codes, or selectAspectRatioButton would index past the end.
     */
    private LinearLayout[] aspectRatioButtons = new LinearLayout[5];


    private void initView() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        // Loading is asynchronous, and a failure is reported later through onSetImageUriComplete.
        imageUri = getIntent().getData();


        cropImageView.setImageUriAsync(imageUri);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultCancel();
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage();
            }
        });

        bottomContainer = findViewById(R.id.v_bottom_container);
        aspectRatioButtons[ASPECT_RATIO_FREE] = (LinearLayout) findViewById(R.id.btn_aspect_ratio_free);

        aspectRatioButtons[ASPECT_RATIO_FREE].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free mode passes zeros, which applyAspectRatio does not use because it sets a
                // ratio only in fixed mode.
                applyAspectRatio(0, 0, false);
                selectAspectRatioButton(ASPECT_RATIO_FREE);
            }
        });

        aspectRatioButtons[ASPECT_RATIO_1TO1] = (LinearLayout) findViewById(R.id.btn_aspect_ratio_1_1);
        aspectRatioButtons[ASPECT_RATIO_1TO1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAspectRatio(1, 1, true);
                selectAspectRatioButton(ASPECT_RATIO_1TO1);
            }
        });

        aspectRatioButtons[ASPECT_RATIO_2TO1] = (LinearLayout) findViewById(R.id.btn_aspect_ratio_2_1);
        aspectRatioButtons[ASPECT_RATIO_2TO1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAspectRatio(2, 1, true);
                selectAspectRatioButton(ASPECT_RATIO_2TO1);
            }
        });

        aspectRatioButtons[ASPECT_RATIO_3TO4] = (LinearLayout) findViewById(R.id.btn_aspect_ratio_3_4);
        aspectRatioButtons[ASPECT_RATIO_3TO4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAspectRatio(3, 4, true);
                selectAspectRatioButton(ASPECT_RATIO_3TO4);
            }
        });

        aspectRatioButtons[ASPECT_RATIO_9TO6] = (LinearLayout) findViewById(R.id.btn_aspect_ratio_9_16);
        aspectRatioButtons[ASPECT_RATIO_9TO6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAspectRatio(9, 16, true);
                selectAspectRatioButton(ASPECT_RATIO_9TO6);
            }
        });

        // Free is highlighted at start. If onCreate later applies a forced ratio, the whole button
        // row is hidden.
        selectAspectRatioButton(ASPECT_RATIO_FREE);
    }

    private void applyForcedAspectRatio() {
        // With a forced ratio the buttons are hidden so the ratio cannot change. A code above 4,
        // such as 7, matches no case, so it applies free mode (0, 0, false) with the buttons still
        // hidden.
        if (this.forcedAspectRatio > -1) {
            bottomContainer.setVisibility(View.GONE);
            int aspectRatioX = 0;
            int aspectRatioY = 0;
            boolean fixedAspectRatio = false;
            switch (forcedAspectRatio) {
                case ASPECT_RATIO_1TO1:
                    aspectRatioX = 1;
                    aspectRatioY = 1;
                    fixedAspectRatio = true;
                    break;
                case ASPECT_RATIO_2TO1:
                    aspectRatioX = 2;
                    aspectRatioY = 1;
                    fixedAspectRatio = true;
                    break;
                case ASPECT_RATIO_3TO4:
                    aspectRatioX = 3;
                    aspectRatioY = 4;
                    fixedAspectRatio = true;
                    break;
                case ASPECT_RATIO_9TO6:
                    aspectRatioX = 9;
                    aspectRatioY = 16;
                    fixedAspectRatio = true;
                    break;
            }
            applyAspectRatio(aspectRatioX, aspectRatioY, fixedAspectRatio);
        } else {
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    private void applyAspectRatio(int aspectRatioX, int aspectRatioY, boolean fixedAspectRatio) {
        // Fixed mode is switched first. In free mode no new ratio is set.
        cropImageView.setFixedAspectRatio(fixedAspectRatio);
        if (fixedAspectRatio) {
            cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
        }
    }

    private void selectAspectRatioButton(int aspectRatio) {
        // Deselects the previous button before selecting the new one, so only one ratio button
        // shows as selected.
        synchronized (this) {
            if (selectedRatioButton != null) {
                selectedRatioButton.setSelected(false);
            }
            selectedRatioButton = aspectRatioButtons[aspectRatio];
            selectedRatioButton.setSelected(true);
        }
    }

    protected void cropImage() {
        // Each tap creates a new temp file, so repeated crops never share an output file.
        Uri outputUri = getOutputUri();
        // Saving is asynchronous, and the result arrives in onCropImageComplete. The output is
        // resized to fit 300 by 300 at quality 100, using the options set in onCreate.
        cropImageView.saveCroppedImageAsync(outputUri,
                cropOptions.outputCompressFormat,
                cropOptions.outputCompressQuality,
                cropOptions.outputRequestWidth,
                cropOptions.outputRequestHeight,
                cropOptions.outputRequestSizeOptions);
    }

    protected Uri getOutputUri() {
        try {
            return Uri.fromFile(File.createTempFile("cropped_", ".jpg", getCacheDir()));
        } catch (IOException e) {
            // A failure to create the temp file becomes an unchecked exception thrown from the OK
            // click handler.
            throw new RuntimeException("Failed to create temp file for output image", e);
        }
    }

    /**
     * Packs the source URI, output URI, error, sample size and crop geometry into a
     * CropImage.ActivityResult. It also copies the launching intent's extras into the result
     * intent, so the caller gets them back.
     */
    protected Intent getResultIntent(Uri uri, Exception error, int sampleSize) {
        CropImage.ActivityResult result = new CropImage.ActivityResult(
                cropImageView.getImageUri(),
                uri,
                error,
                cropImageView.getCropPoints(),
                cropImageView.getCropRect(),
                cropImageView.getRotatedDegrees(),
                cropImageView.getWholeImageRect(),
                sampleSize);

        Intent intent = new Intent();
        intent.putExtras(getIntent());
        intent.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result);
        return intent;
    }

    @Override
    public void onBackPressed() {
        setResultCancel();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.SimpleImageViewerTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_imageviewer);

        cropOptions = new CropImageOptions();
        cropOptions.outputCompressQuality = 100;
        cropOptions.outputRequestWidth = 300;
        cropOptions.outputRequestHeight = 300;
        cropOptions.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_FIT;

        // initView must run before applyForcedAspectRatio, which uses the crop view and
        // bottomContainer that initView looks up.
        initView();

        // On first launch the forced ratio comes from the intent. After recreation it comes from
        // the saved state, which stores it only when it is not -1, so a missing key falls back to
        // -1.
        this.forcedAspectRatio = savedInstanceState == null
                ? getIntent().getIntExtra("force_aspect_ratio", -1)
                : savedInstanceState.getInt("force_aspect_ratio", -1);

        applyForcedAspectRatio();
        setSystemUiVisibility(systemUiFlags);
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Ends the screen with the saved output. A non-null error in the crop result becomes the
        // error result code in setResult.
        setResult(result.getUri(), result.getError(), result.getSampleSize());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.forcedAspectRatio > -1) {
            outState.putInt("force_aspect_ratio", this.forcedAspectRatio);
        }
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error != null) {
            // Only a failure is handled here: the activity ends at once with an error result and a
            // sample size of 1.
            setResult(null, error, 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, which sets both listeners back to null.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cropImageView.setOnSetImageUriCompleteListener(null);
        cropImageView.setOnCropImageCompleteListener(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Reapplies the same flags each time the window regains focus.
            setSystemUiVisibility(systemUiFlags);
        }
    }

    protected void setResult(Uri uri, Exception error, int sampleSize) {
        // Any error gives CropImage's error code, and otherwise RESULT_OK. The result intent is
        // attached in both cases.
        int resultCode = error == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
        setResult(resultCode, getResultIntent(uri, error, sampleSize));
        finish();
    }

    protected void setResultCancel() {
        // A cancel returns no data intent.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void setTransparentStatusBar(Window window) {
        // setStatusBarColor exists only from Lollipop onward. There the status bar gets the dark
        // toolbar colour instead of any transparency.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_color_primary_dark));
        }
    }
}
