/*
 * Displays a group code as a QR image with the shop name under it, driven by a presenter that
 * follows the MVP contract. On a fresh start the presenter reads the launch intent; after
 * recreation it restores from the saved bundle instead. In both cases it pushes the code and name
 * back through updateUi. The presenter also tracks the id of the progress dialog and supplies the
 * subtitle shown on each resume.
 */
package net.brabevel.oitalk.settings.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import net.brabevel.common.util.Callbacks;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.settings.qrcode.model.QRCodeViewModel;
import net.brabevel.oitalk.settings.qrcode.presenter.QRCodeViewContract;
import net.brabevel.oitalk.settings.qrcode.presenter.QRCodeViewPresenter;

public class QRCodeViewActivity extends BasePermissionActivityV2 implements QRCodeViewContract.View {

    private ImageView qrImageView;
    private ImageView helpImageView;
    private TextView codeText;

    /**
     * Set through setPresenter in onCreate and cleared in onDestroy; every use checks it for null.
     */
    private QRCodeViewContract.Presenter presenter;

    private void initView() {
        qrImageView = findViewById(R.id.iv_qr_code);
        codeText = findViewById(R.id.tv_qr_code);
        helpImageView = findViewById(R.id.iv_help);
    }

    /**
     * Encodes the string at the pixel size given by the qrcode_w and qrcode_h dimensions; if
     * encoding throws WriterException, the stack trace is printed and the image is left as it was.
     */
    public void generateRQCode(String string) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(string, BarcodeFormat.QR_CODE, getResources().getDimensionPixelSize(R.dimen.qrcode_w), getResources().getDimensionPixelSize(R.dimen.qrcode_h));
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qrImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.QRCodeViewTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_view);

        initView();

        // The presenter must exist before the branch below, because both onStart and
        // onRestoreInstanceState need it.
        setPresenter(new QRCodeViewPresenter(this, new QRCodeViewModel(this)));
        if (savedInstanceState == null) {
            presenter.onStart(getIntent());
        } else {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is told first, and the base class is torn down only after the reference is
        // cleared.
        if (presenter != null) {
            presenter.onDestroy();
        }
        presenter = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built on every resume, so the subtitle reflects whatever the presenter holds at that
        // moment.
        String title = getString(R.string.label_group_code) + "(" + getString(R.string.label_qr) + ")";
        setTitle(title, presenter != null ? presenter.getSubTitle() : "");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    //  MVP Contract Interface
    //
    @Override
    public void setPresenter(QRCodeViewContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showErrorBox(int errCode, String... params) {

    }

    @Override
    public void showErrorToast(int resId) {

    }

    @Override
    public void updateUi(String sid, String shopName) {
        // The sid is what gets encoded into the QR image; the shop name is shown only as text.
        generateRQCode(sid);
        codeText.setText(shopName);
    }

    @Override
    public void startProgress() {
        if (presenter != null) {
            // The id returned by showProgress is kept in the presenter; stopProgress resets it to
            // -1.
            presenter.setProgressId(showProgress());
        }
    }

    @Override
    public void stopProgress(int result) {
        stopProgress(result, null);
    }

    @Override
    public void stopProgress(int result, Callbacks.Callback0 callback) {
        hideProgress(result, callback);
        if (presenter != null) {
            presenter.setProgressId(-1);
        }
    }
}
