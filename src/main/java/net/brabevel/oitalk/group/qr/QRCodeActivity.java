/*
 * Shows a group code screen: onCreate builds the views, then creates a QRCodePresenter, attaches
 * it and initialises it with the launch intent. The presenter supplies the group name, the QR text
 * and a number through updateUi. updateUi always sets the title, and only when the QR text is not
 * empty does it encode that text into a QR bitmap with ZXing, show the number and load the help
 * image with Glide. Encoding failures are printed and leave the image unchanged.
 */
package net.brabevel.oitalk.group.qr;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import net.brabevel.common.util.CommonUtil;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.group.qr.presenter.QRCodeContract;
import net.brabevel.oitalk.group.qr.presenter.QRCodePresenter;

/**
 *  주 업무내용: QR코드에 대한 현시창.
 */
public class QRCodeActivity extends BasePermissionActivity implements
    QRCodeContract.View {

    private ImageView qrCodeImage = null;       // QR코드현시창
    private TextView qrCodeText = null;         // QR을 문자렬로 표시한 내용
    /**
     * Receives the help drawable that Glide loads in updateUi.
     */
    private ImageView helpImage;                // 도움말

    private QRCodePresenter presenter = null;   // Presenter

    /**
     *	설  명: QR코드 UI화면을 초기화한다.
     *	입력값: 없음
     *	출력값: 없음
     *	세부설명: res/layout/activity_qr_code.xml
     */
    private void initView()
    {
        initAppBar(findViewById(R.id.v_app_bar));
        qrCodeImage = findViewById(R.id.iv_qr_code);
        qrCodeText = findViewById(R.id.tv_qr_code);
        helpImage = findViewById(R.id.iv_help);
    }

    /** QR코드화상을 발생한다.*/
    public void generateRQCode(final String qrText) {
        final MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try{
            // Width and height are the same dp2px value, so the matrix is square; BarcodeEncoder
            // turns the matrix into a bitmap for the image view.
            final BitMatrix bitMatrix = multiFormatWriter.encode(qrText, BarcodeFormat.QR_CODE,
                    CommonUtil.dp2px(QRCodeActivity.this, 200.0F), CommonUtil.dp2px(QRCodeActivity.this, 200.0F));
            final BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            final Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qrCodeImage.setImageBitmap(bitmap);
        } catch (final WriterException e) {
    		// On failure the stack trace is printed and the QR image keeps whatever it showed
    		// before.
    		e.printStackTrace();
		}
    }
    @Override
    public IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void initActionBar() {

    }

    @Override
    public void onActionBarHomeButtonClicked() {
        // The home button closes the screen with finish and does not go through onBackPressed.
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate to take effect.
        setTheme(R.style.QRCodeViewTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code);
        initView();

        presenter = new QRCodePresenter(this);
        presenter.attachView(this);
        // The presenter is attached before init, so updateUi can be called while init runs.
        presenter.init(this.getIntent());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (null != presenter) {
            presenter.detachView();
        }
        presenter = null;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void updateUi(final String groupName, final String qrCode, final String fromNumber)
    {
        setTitle(getString(R.string.label_group_code), groupName);

        // A null or empty code returns after the title is set, so neither the number text nor the
        // help image is filled.
        if (TextUtils.isEmpty(qrCode)) {
            return;
        }
        generateRQCode(qrCode);
        // The help image that follows is decoded as ARGB_8888 at its original size and skips both
        // Glide caches.
        qrCodeText.setText(fromNumber);

        // QR코드 Usage 현시파일
        Glide.with(this).asBitmap().load(R.drawable.img_qrcode_help).format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).override( Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(helpImage);
    }

}
