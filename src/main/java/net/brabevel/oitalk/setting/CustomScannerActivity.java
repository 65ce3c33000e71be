/*
 * Shows a barcode scanning screen built on the ZXing embedded scanner, with a square scan box, an
 * HTML-formatted hint and two buttons laid over the camera view. onCreate wires up the views. It
 * then hands the scanner view to a CaptureManager, which reads its options from the launching
 * intent and starts decoding. Each lifecycle callback after that is forwarded to the same manager.
 * The cancel button just closes the screen, while the mode-change button can report back to the
 * caller through a "mode_change" result extra.
 */
package net.brabevel.oitalk.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import net.brabevel.oitalk.R;

public class CustomScannerActivity extends AppCompatActivity implements View.OnClickListener {

    private DecoratedBarcodeView barcodeView;
    private CaptureManager captureManager;
    private LinearLayout cancelLayout = null;
    private TextView statusView = null;
    private View scanBox = null;
    private boolean modeChangeButtonVisible = false;

    @Override
    public void onClick(View v) {
        // Clicks from any other view return without finishing. Cancel finishes with no result set.
        // Mode change sets RESULT_OK with "mode_change" only when the caller asked for the button,
        // and otherwise also finishes with no result.
        switch (v.getId()) {
            case R.id.cancel_action:
                break;
            case R.id.btn_change_mode:
                if (modeChangeButtonVisible) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("mode_change", true);
                    setResult(RESULT_OK, resultIntent);
                }
                break;
            default:
                return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar color is applied before super.onCreate, so it is in place before the
        // content view is inflated.
        setTransparentStatusBar(getWindow());
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_custom_scanner);

        // The scan box is a square 264 pixels narrower than the screen; for example, a
        // 1080-pixel-wide display gives an 816 by 816 box.
        int boxSize = getApplicationContext().getResources().getDisplayMetrics().widthPixels - 264;

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        if (barcodeView == null) {
            return;
        }

        cancelLayout = barcodeView.findViewById(R.id.cancel_action);
        cancelLayout.setOnClickListener(this);

        scanBox = barcodeView.findViewById(R.id.v_scan_box);
        if (scanBox != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scanBox.getLayoutParams();
            lp.width = boxSize;
            lp.height = boxSize;
            scanBox.setLayoutParams(lp);
        }

        statusView = barcodeView.findViewById(R.id.zxing_status_view);
        // HTML ignores plain line breaks, so each newline in the string resource becomes a <br>
        // tag to keep the hint's lines apart.
        String msg = getResources().getString(R.string.label_qrscan_barcode_comment).replace("\n", "<br>");
        // The fromHtml overload that takes flags exists only from Android N, so older versions use
        // the single-argument form.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            statusView.setText(Html.fromHtml(msg));
        } else {
            statusView.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
        }

        captureManager = new CaptureManager(this, barcodeView);
        // The intent carries the scan options, and savedInstanceState lets the manager restore its
        // state after recreation; decode then starts scanning.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();

        // The button is shown whatever the extra says; the flag only decides in onClick whether a
        // mode change result is returned.
        modeChangeButtonVisible = getIntent().getBooleanExtra("mode_change_button_visible", false);
        LinearLayout changeModeButton = barcodeView.findViewById(R.id.btn_change_mode);
        changeModeButton.setVisibility(View.VISIBLE);
        changeModeButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Forwarding each lifecycle event keeps the CaptureManager's camera and decoder in step
        // with the activity.
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager store its own state, so initializeFromIntent can restore it when the
        // activity is recreated.
        captureManager.onSaveInstanceState(outState);
    }

    protected void setTransparentStatusBar(Window window) {
        // setStatusBarColor needs Lollipop or later, so older versions keep the theme's default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { window.setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_color_primary_dark)); }
    }
}
