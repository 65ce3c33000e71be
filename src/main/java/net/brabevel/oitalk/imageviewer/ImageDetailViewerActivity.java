/*
 * Shows a pager of images or videos and hands every user action to an IDVPresenter, which holds
 * the data and logic. The presenter is created in onCreate, attached to this activity, and given
 * the launch intent. It is detached and set to null in onDestroy. For that reason each forwarding
 * method first checks for null and does nothing without a presenter. initPager chooses the title
 * label, builds the pager adapter with a Glide request manager and shows the app bar.
 */
package net.brabevel.oitalk.imageviewer;

import android.os.Bundle;

import java.util.List;

import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.imageviewer.base.BaseImageDetailViewerActivity;

public class ImageDetailViewerActivity extends BaseImageDetailViewerActivity
{
	/**
	 * Non-null only from onCreate until onDestroy.
	 */
	private IDVPresenter presenter = null;

	@Override
	public int getBeginPosition() {
		// Without a presenter both the start position and the item count fall back to 0.
		return (presenter != null) ? presenter.getBeginPosition() : 0;
	}
	@Override
	public int getItemCount() {
		return (presenter != null) ? presenter.getItemCount() : 0;
	}

	@Override
	public void initPager(
			final List images,
			final int beginPosition,
			final int beginVideoPosition,
			final boolean finish,
			final boolean enableBackEvent,
			final boolean indicate,
			final boolean fade,
			final boolean isColle,
			final boolean isBmpData,
			final int width,
			final int height
	) {
		runOnMainUiThread(new Runnable() {
			@Override
			public void run() {
				// A negative beginVideoPosition gives a single label: label_movie when isColle is
				// true, otherwise label_picture. Any other value gives label_all and label_picture
				// joined by a space.
				if (beginVideoPosition < 0)
					mLblTitle = ImageDetailViewerActivity.this.getString((isColle) ? R.string.label_movie : R.string.label_picture);
				else
					mLblTitle = ImageDetailViewerActivity.this.getString(R.string.label_all) + " " + ImageDetailViewerActivity.this.getString(R.string.label_picture);

				final ImageDetailViewPagerAdapter adapter = new ImageDetailViewPagerAdapter(
						ImageDetailViewerActivity.this,
						images,
						GlideApp.with(ImageDetailViewerActivity.this),
						mOnPhotoViewTapListener
				);

				// The item count comes from the presenter, not from images.size(), so it is 0 when
				// the presenter is gone.
				setAdapter(adapter, beginPosition, getItemCount(), finish, enableBackEvent, indicate, fade);
				showAppBar(true);
			}
		});
	}

	//#####################################################################
	//
	//	メッセージハンドラ
	//
	//#####################################################################
	@Override
	public boolean isCollagePhotos() {
		// This viewer always reports that it is not showing a collage.
		return false;
	}

	@Override
	public void onClickDownload() {
		if (null == presenter) return;
		presenter.onClickDownload();
	}

	/**
	 * Both save handlers are empty here; saving goes through onSaveFile and the presenter.
	 */
	@Override
	public void onSaveAllPhotos() {
	}

	@Override
	public void onSaveCurrentPhotoOnly() {
	}

	@Override
	public void onDeleteDownloadFile() {
		if (presenter == null) {
			return;
		}
		presenter.onDeleteDownloadFile();
	}

	@Override
	public void onClickDeleteDownloadFile() {
		if (presenter == null) {
			return;
		}
		presenter.onClickDeleteDownloadFile();
	}

	@Override
	public void onDownloadFile() {
		if (presenter == null) {
			return;
		}
		presenter.onDownloadFile();
	}

	@Override
	public void onSaveFile() {
		if (presenter == null) {
			return;
		}
		presenter.onSaveFile();
	}

	@Override
	public void onPlayVideo(int position) {
		if (presenter == null) {
			return;
		}
		// Playing a video is forwarded as a video click at that pager position.
		presenter.onClickVideo(position);
	}

	@Override
	public void setCurrentPosition(int position) {
		if (presenter != null) {
			presenter.setCurrentPosition(position);
		}
	}

	@Override
	public void updateTitle(String title) {
		setTitle(title);
	}

	//#####################################################################
	//#####################################################################
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view must be attached before setIntent so the presenter has a view to drive while it
		// reads the extras.
		presenter = new IDVPresenter(this, GlideApp.with(this));
		presenter.attachView(this);
		presenter.setIntent(getIntent());
	}

	@Override protected void onDestroy() {
		super.onDestroy();

		if (null != presenter) {
			// Detaching and then clearing the field turns any later callbacks into no-ops.
			presenter.detachView();
		}
		presenter = null;
	}

	@Override public void showBottomMenu() {
	}
}
