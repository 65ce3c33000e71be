/*
 * Screen that runs one video compression and reports its outcome to the caller. onCreate builds
 * VCPresenter, which starts compressing right away, and attaches this activity as its view. The
 * presenter then drives the progress circle and label through the update methods. updateComplete
 * hands the output path back as this activity's result and closes it. onDestroy detaches, which
 * stops further compression updates from arriving.
 */
package net.brabevel.oitalk.videocompression;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.customview.CircleProgressBar;
import net.brabevel.oitalk.videocompression.presenter.VCContract;
import net.brabevel.oitalk.videocompression.presenter.VCPresenter;

public class VideoCompressionActivity extends BasePermissionActivity implements VCContract.View {

    public static final int REQ_VIDEO_COMPRESS      = 30002;

    private CircleProgressBar progressBar = null;
    private TextView progressText = null;

    private VCPresenter presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_compression);

        initView();

        // The presenter constructor already starts compression, but its callbacks come through a
        // Handler created on this thread, so none of them runs before attachView on the next line.
        presenter = new VCPresenter(this, getIntent());
        presenter.attachView(this);

        getWindow().getDecorView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            // Detaching also releases the model and discards its pending messages.
            presenter.detactView();
        }
        presenter = null;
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
    public void initActionBar() {

    }

    @Override
    public void onActionBarHomeButtonClicked() {

    }

    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onBackPressed() {

    }

    private void initView() {
        progressBar = findViewById(R.id.v_pb);
        progressText = findViewById(R.id.tv_pb);
    }

    private void setProgressValue(float progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    private void setProgressText(int resId) {
        if (progressText != null) {
            progressText.setText(resId);
        }
    }

    @Override
    public void updateStart() {
        setProgressValue(0);
        setProgressText(R.string.label_waiting_compression);
    }

    @Override
    public void updateProgress(float progress) {
        setProgressValue(progress);
        setProgressText(R.string.label_compressing_video);
    }

    @Override
    public void updateComplete(String outputFile, boolean attachLargeFile) {
        setProgressValue(100);
        setProgressText(R.string.label_completed_compression);

        // The result reuses the launching intent, so its other extras come back too.
        // "is_attach_largefile" echoes the flag VCModel read from that same key.
        getIntent().putExtra("file_path", outputFile);
        getIntent().putExtra("is_attach_largefile", attachLargeFile);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void updateFail() {

    }

}
