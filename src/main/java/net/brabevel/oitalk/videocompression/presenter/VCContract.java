/*
 * Interfaces between the compression screen and its presenter: stage updates flow to the view, and
 * the view attaches and detaches the presenter.
 */
package net.brabevel.oitalk.videocompression.presenter;

public class VCContract {

    public interface View {
        void updateStart();
        void updateProgress(float progress);
        void updateComplete(String filePath, boolean attachLargeFile);
        void updateFail();
    }

    public interface Presenter {
        void attachView(View view);
        void detactView();
    }
}
