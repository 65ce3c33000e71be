/*
 * Shows the local image files passed in the launching intent as a swipeable, zoomable pager and
 * returns the user's decision to the caller. onCreate reads the "fileImageList" list, the action
 * label and the two boolean flags, then hands the list to ImagePagerAdapter, which loads each page
 * with Glide and attaches PhotoView zooming once a drawable arrives. A failed non-GIF load sets
 * the shared loadFailed flag. While that flag is false, the attach button and the attach menu item
 * finish with RESULT_OK, the "paths" list and the "is_attach_largefile" flag; otherwise, and on
 * close, back or home, the result is RESULT_CANCELED.
 */
package net.brabevel.oitalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.Serializable;
import java.util.ArrayList;

import net.brabevel.common.util.FileUtil;
import net.brabevel.oitalk.activity.base.BasePermissionActivity;
import net.brabevel.oitalk.api.model.FileListModel;
import net.brabevel.oitalk.imageviewer.PhotoViewOnDoubleTapListener;
import net.brabevel.oitalk.viewpager.CustomTouchViewPager;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class LocalImageViewActivity extends BasePermissionActivity {
	private static final String TAG = "LocalImageViewActivity";
	private Activity activity;
	private CustomTouchViewPager pager;
	private LinearLayout bottomContainer = null;
	private CheckBox checkBox = null;
	/**
	 * Falls back to the label_attach string in onCreate when the intent gives null or an empty
	 * string.
	 */
	private String actionName = "";
	private ArrayList<FileListModel> fileList = null;
	/**
	 * Set to true by loadImage's failure callback for any page; once true, both attach paths
	 * finish with RESULT_CANCELED and no paths.
	 */
	private boolean loadFailed = false;
	/**
	 * Intent-supplied fallback that isLargeFileChecked returns when the bottom checkbox row is
	 * hidden.
	 */
	private boolean isAttachLargeFile = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    	
		setContentView(R.layout.activity_local_image_view_slide);
		activity = this;
	
		final FrameLayout btnClose = (FrameLayout)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);		
				finish();			
			}
		});
		bottomContainer = (LinearLayout)findViewById(R.id.v_bottom_container);
		checkBox = (CheckBox)findViewById(R.id.checkbox);

		RelativeLayout btnCheck = (RelativeLayout)findViewById( R.id.btn_check );

		// Tapping anywhere on the row flips the checkbox, so the row and not only the small box
		// acts as the toggle.
		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean checked = checkBox.isChecked();
				checkBox.setChecked( !checked );
			}
		});
		
		Intent intent = getIntent();
		// Unchecked cast; when the extra is missing, fileList stays null and the adapter below is
		// given an empty list, so the pager shows no pages.
		Serializable rezult = intent.getSerializableExtra("fileImageList");
		if(rezult != null) {
			fileList = (ArrayList<FileListModel>)rezult;
		}

		actionName = intent.getStringExtra("actionName");
		if(actionName == null || actionName.equals("")) {
			actionName = getResources().getString(R.string.label_attach);
		}

		isAttachLargeFile = intent.getBooleanExtra("is_attach_largefile", false);
		boolean hideBottomView = intent.getBooleanExtra("hide_bottom_view", false);
		// Besides hiding the row, this visibility decides whether isLargeFileChecked reads the
		// checkbox or the intent flag.
		bottomContainer.setVisibility(hideBottomView ? View.GONE : View.VISIBLE);

		pager = (CustomTouchViewPager)findViewById( R.id.pager );
		// A limit equal to the list size keeps every page alive, so each image is loaded, and any
		// load failure is recorded, without the user swiping to it; with 3 files the limit is 3. A
		// value below 1, as for an empty list, is raised by ViewPager to its default of 1.
		pager.setOffscreenPageLimit(fileList != null ? fileList.size() : 0);
		net.brabevel.oitalk.LocalImageViewActivity.ImagePagerAdapter pagerAdapter = new
				net.brabevel.oitalk.LocalImageViewActivity.ImagePagerAdapter(activity, fileList == null ? new ArrayList<>() : fileList, pager);
		pager.setAdapter(pagerAdapter);
		
		FrameLayout btnAttach = (FrameLayout)findViewById(R.id.btn_attach);
		btnAttach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paths keep list order; for a null or empty list the "paths" extra is left out
				// and the caller gets only the large-file flag.
				if(loadFailed == false) {
					Intent intent = new Intent();
					if(fileList != null && fileList.isEmpty() == false) {
						ArrayList<String> paths = new ArrayList<>();
						for(FileListModel item : fileList) {
							paths.add(item.getFilePath());
						}
						intent.putStringArrayListExtra("paths",paths);
					}
					intent.putExtra("is_attach_largefile", isLargeFileChecked());	
					setResult(Activity.RESULT_OK, intent);
				}
				else {
					setResult(Activity.RESULT_CANCELED);
				}
				finish();
			}
		});

		loadFailed = false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// The item has no id, so onOptionsItemSelected recognises it by comparing its title with
		// the same string.
		menu.add(getString(R.string.label_attach))
    			.setIcon(null)
    			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matching is by title text; any other item with the same title would also trigger attach.
		if(item != null && item.getTitle() != null && item.getTitle().equals(getString(R.string.label_attach))) {
			if(loadFailed == false) {
				Intent intent = new Intent();				
				intent.putExtra("is_attach_largefile", isLargeFileChecked());
				if(fileList != null && fileList.isEmpty() == false) {
					ArrayList<String> paths = new ArrayList<>();
					for(FileListModel fileItem : fileList) {
						paths.add(fileItem.getFilePath());
					}
					// Same "paths" key and list order as the attach button, here stored through
					// the generic putExtra overload.
					intent.putExtra("paths",paths);
				}	
				setResult(Activity.RESULT_OK, intent);
			}
			else {
				setResult(Activity.RESULT_CANCELED);
			}
			
			finish();
			return true;
		}
		else if(item.getItemId() == android.R.id.home) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Checkbox state wins while the bottom row is visible; otherwise the intent's value is passed
	 * back unchanged. Example: hide_bottom_view true and is_attach_largefile true returns true
	 * whatever the checkbox shows.
	 */
	private boolean isLargeFileChecked() {
		if(bottomContainer.getVisibility() == View.VISIBLE) {
			return checkBox != null ? checkBox.isChecked() : false; 
		}
		
		return isAttachLargeFile;
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private Activity activity;
		private ArrayList<FileListModel> files;
		private CustomTouchViewPager pager;
		private PhotoViewAttacher attacher;

		public ImagePagerAdapter(Activity activity, ArrayList<FileListModel> files, CustomTouchViewPager pager) {
			super();
			this.activity = activity;
			this.files = files;
			this.pager = pager;
		}

		/**
		 * Shows the spinner and overlay, decodes the file as an animated GifDrawable with RESOURCE
		 * disk caching, and on either outcome hides both; a failure here leaves loadFailed
		 * unchanged.
		 */
		private void loadGif(Context context, String url, PhotoView imageView, PhotoView thumbImageView, ProgressBar progressBar, View trans) {
			if (null != progressBar) progressBar.setVisibility(View.VISIBLE);
			if (null != trans) trans.setVisibility(View.VISIBLE);

			mGlideRequestManager
					.asGif()
					.load(url)
					.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.listener(new RequestListener<GifDrawable>() {
						@Override public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<GifDrawable> target, boolean b) {
							if (null != progressBar) progressBar.setVisibility(View.GONE);
							if (null != trans) trans.setVisibility(View.GONE);
							return false;
						}

						@Override
						public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
							if (null != progressBar) progressBar.setVisibility(View.GONE);
							if (null != trans) trans.setVisibility(View.GONE);

							// The attacher is built only after Glide has placed the drawable, and
							// update() recomputes the zoom matrix for it; scale levels are minimum
							// 0.7, medium 1.75 and maximum 7.0, and double tap is delegated to
							// PhotoViewOnDoubleTapListener.
							PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
							attacher.setScaleLevels(0.7f, 1.75f, 7.0f);
							attacher.setOnDoubleTapListener(new PhotoViewOnDoubleTapListener(attacher));
							attacher.update();
							return false;
						}

					})
					.into(imageView);
		}

		/**
		 * Same flow as loadGif for static images, with a cross-fade, but a failure also shows a
		 * toast and marks the whole activity as failed.
		 */
		private void loadImage(Context context, String url, PhotoView imageView, PhotoView thumbImageView, ProgressBar progressBar, View trans) {
			if (null != progressBar) progressBar.setVisibility(View.VISIBLE);
			if (null != trans) trans.setVisibility(View.VISIBLE);

			mGlideRequestManager
					.load(Uri.parse(url))
					.transition(DrawableTransitionOptions.withCrossFade())
					.listener(new RequestListener<Drawable>() {
						@Override public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
							if (null != progressBar) progressBar.setVisibility(View.GONE);
							if (null != trans) trans.setVisibility(View.GONE);

							showToastMessage(getString(R.string.toast_not_found_image));
							// Written from Glide's callback for any page, so a single missing file
							// cancels the attach result for all of them.
							loadFailed = true;
							// Returning false lets Glide continue its normal failure handling on
							// the target.
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							if (null != progressBar) progressBar.setVisibility(View.GONE);
							if (null != trans) trans.setVisibility(View.GONE);

							PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
							attacher.setScaleLevels(0.7f, 1.75f, 7.0f);
							attacher.setOnDoubleTapListener(new PhotoViewOnDoubleTapListener(attacher));
							attacher.update();
							return false;
						}

					})
					.into(imageView);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				container.removeView((View)object);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching, since the pager container is added to explicitly below.
			View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_photo, container, false);
			PhotoView imageView = (PhotoView)itemView.findViewById(R.id.iv_photo);
			PhotoView thumbImageView = (PhotoView)itemView.findViewById(R.id.iv_thumb_photo);
			ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
			View trans = itemView.findViewById(R.id.v_trans);
			if (null != thumbImageView) thumbImageView.setVisibility(View.GONE);

			String url = getFileUri(position);
			// An empty URI, from a bad position or an empty path, leaves the page blank with the
			// spinner hidden and no load started.
			if (false == TextUtils.isEmpty(url)) {
				String fileName = FileUtil.getFileFullName(url);
				if (isGifFile(fileName)) {
					loadGif( activity, url, imageView, thumbImageView, progressBar, trans);
				} else {
					loadImage( activity, url, imageView, thumbImageView, progressBar, trans);
				}
			}

			// Returning the view itself as the page key is what makes isViewFromObject's equality
			// check and destroyItem's cast work.
			container.addView(itemView,0);
			return itemView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		private String getFileUri(int position) {
			if(position >= 0 && files != null && files.isEmpty() == false) {
				try {
					FileListModel model = files.get(position);
					String path = model.getFilePath();
					if(TextUtils.isEmpty(path) == false) {
						return "file://" + path;
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			return "";
		}

		private boolean isGifFile(String fileName) {
			return  FileUtil.isGifFile(fileName);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	public void initActionBar() {
		hideActionBar();
	}

	@Override
	public IntentFilter getIntentFilter() {
		return null;
	}

	@Override
	public void onActionBarHomeButtonClicked() {

	}
}
