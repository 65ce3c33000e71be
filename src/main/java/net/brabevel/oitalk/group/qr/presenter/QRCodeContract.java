/*
 * Declares a single-callback view that shows a group name, QR contents and group code text, and a
 * presenter driven by init.
 */
package net.brabevel.oitalk.group.qr.presenter;

import android.content.Intent;

public class QRCodeContract {
    public interface View {
        void updateUi(String groupName, String contents, String groupCodeText);
    }

    public interface Presenter {
        void attachView(QRCodeContract.View view);
        void detachView();
        void init(Intent intent);
    }
}
