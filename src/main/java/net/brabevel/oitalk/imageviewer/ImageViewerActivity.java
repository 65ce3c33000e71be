/*
 * Full-screen image viewer that reads a title, image and thumbnail URL lists, _File records and a
 * bomb flag from its intent, and shows them in a pager through PhotoViewPagerAdapter. A single tap
 * toggles the app bar. When files are present and bomb mode is off, a download menu item saves the
 * current page's file. If the file has a large_url, a dialog offers either a FileDownloader
 * download of the large picture or a Glide-based copy of the normal image into the pictures
 * directory; otherwise the copy runs at once. FileDownloader results come back through a listener
 * registered in onCreate and unregistered in onDestroy. Glide copies report success with a toast
 * from their background thread.
 */
package net.brabevel.oitalk.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.brabevel.common.imageloader.UILoader;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BasePermissionActivityV2;
import net.brabevel.oitalk.api.filedownload.FileDownloader;
import net.brabevel.oitalk.api.model._File;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.MessageBox;
import net.brabevel.oitalk.viewpager.CustomTouchViewPager;

public class ImageViewerActivity
		extends BasePermissionActivityV2
{
	/**
	 * Used both when adding the menu item and when matching it in onOptionsItemSelected.
	 */
	private static final int DOWNLOAD_ITEM_ID	= 0;
	private AppBarLayout appBarLayout = null;			// App Bar Layout
	private CustomTouchViewPager viewPager = null;		// View Pager
	private ArrayList<String> imageUrls = null;			// 表示する画像ファイル名リスト
	private ArrayList<String> thumbUrls = null;			// 段階表示用サムネイル画像ファイル名リスト
	/**
	 * Indexed by the pager's current item when saving, so it must line up with the pager pages.
	 */
	private ArrayList<_File> files = null;
	private String title = "";							// 表示画像のタイトル名称
	private boolean bombMode = false;                   // ボンブモード
        /**
         * Filled in onCreate and read by the background thread in saveImageToPicturesDir.
         */
        private String saveDoneMessage = "";

	/**
	 * Applied in onCreate and again every time the window regains focus.
	 */
	private int systemUiVisibilityFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;

	// ステータスバー高さ
	private int statusBarHeight = 0;
	// ナビゲーションバー高さ
	private int navigationBarHeight = 0;

    @Override
    public IntentFilter getIntentFilter() {
        // Returns null.
        return null;
    }

    /**
     * FileDownloaderのイベントを受け取るリスナー
     */
    private FileDownloader.EventListener downloadListener = new FileDownloader.EventListener() {
        public void onEnqueue(long id, _File file) {
        }

        /**
         * ダウンロードエラーが発生した場合に呼び出させるコールバックです。
         * @param errCode ダウンロードエラーコードです。
         */
        public void onFail(long id, int errCode, _File file) {
            // Codes -13 and 600 show a message box with err_msg_not_enough_net_size. Codes -4 and
            // 601 show the file-not-found toast. Any other code shows the network-status toast.
            switch (errCode) {
                case -13:
                case 600:
                    MessageBox.showMessage(ImageViewerActivity.this, getString(R.string.err_msg_not_enough_net_size));
                    break;

                case -4:
                case 601:
                    showToast(getString(R.string.err_msg_file_not_found));
                    break;

                default:
                    showToast(getString(R.string.checking_network_status));
                    break;
            }
        }

        public void onStart(long id) {
        }

        public void onProgress(long id, long totalSize, long downSize, long resumePos) {
        }

        public void onPause(long id) {
        }

        public void onResume(long id) {
        }

        public void onComplete(long id, boolean canceled, _File file) {
            // Every completion callback shows the save-done toast.
            ImageViewerActivity.this.showToast(getString(R.string.msg_save_done));
        }

        public void onClicked(long id) {
        }
    };

    private int getNavigationBarHeight(Activity activity)
    {
        // When CommonUtil reports no navigation bar support, the height is the y of CommonUtil's
        // navigation bar size. Otherwise, on Lollipop and later, the system dimen
        // navigation_bar_height is looked up by name. getIdentifier returns 0 when it is missing,
        // and that yields 0, as do older API levels.
        if (!isSupportNavigationBar((Activity)activity)) {
            return CommonUtil.getNavigationBarSize((Activity)activity).y;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return activity.getResources().getDimensionPixelSize(resourceId);
            }
            else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    private int getStatusBarHeight(Activity activity) {
        // Returns 0 below Lollipop or when the system status_bar_height dimen cannot be found by
        // name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return 0;

        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private boolean isSupportNavigationBar(Context context) {
        return CommonUtil.isSupportNavigationBar(context);
    }

	private void showAppBar(final boolean show) {
		if (appBarLayout != null) {
			// GONE rather than INVISIBLE, so the bar takes no layout space. Nothing happens before
			// appBarLayout is found.
			appBarLayout.setVisibility((show) ? View.VISIBLE: View.GONE);
		}
	}

    private void showSaveListBox(final _File file) {
        // label_save_items needs at least two entries. Each entry becomes "label(size)", with the
        // size formatted by FileUtil.byteTranslater: large_size for entry 0 and size for entry 1.
        final String[] saveItems = getResources().getStringArray(R.array.label_save_items);

        final List<ListDlg.Item> strs = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        builder.append(saveItems[0]).append("(").append(FileUtil.byteTranslater(file.large_size)).append(")");
        strs.add(0, new ListDlg.Item(builder.toString()));
        builder.setLength(0);
        builder.append(saveItems[1]).append("(").append(FileUtil.byteTranslater(file.size)).append(")");
        strs.add(1, new ListDlg.Item(builder.toString()));

        ListDlg.show(this, getString(R.string.action_save), strs);
        // The listener is set on the instance that show created. Position 0 downloads the large
        // picture, position 1 saves the normal image, and any other position is ignored.
        ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    downloadLargePicture(file);
                }
                else if (position == 1) {
                    saveImageToPicturesDir(file);
                }
            }
        });
    }

    /**
     * インテント内からタイトルを取得する
     */
    private String getTitleFromIntent(Intent intent) {
        final String title = intent.getStringExtra("title");
        // A missing or empty title extra falls back to default_picture.
        return (!TextUtils.isEmpty(title)) ? title : getString(R.string.default_picture);
    }

    private void downloadLargePicture(final _File file) {
        if (file == null) return;

        // imgURL is large_url, or url when large_url is empty. It only decides whether a download
        // starts, based on whether it contains "http". The target is the pictures directory, with
        // a name built from file.name, and the result arrives through downloadListener.
        String imgURL = (TextUtils.isEmpty(file.large_url)) ? file.url : file.large_url;
        if (imgURL.contains("http") || imgURL.contains("https")) {
            // 直接ファイルをデバイスへ保存する
            FileDownloader.download(
                "",
                file,
                file.large_url,
                Consts.getPicturesDir(),
                FileUtil.createFileName(file.name),
                file.md5,
                true,
                0);
        }
    }

    private void saveImageToPicturesDir(final _File imageFile) {
        // Runs on a background thread because Glide's downloadOnly(...).get() blocks until the
        // file is ready.
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                String savedFilePath = "";
                try {
                    File picturesDir = new File(Consts.getPicturesDir());
                    // mkdirs returns false when the directory already exists, so the step fails
                    // only if the path still isn't a directory.
                    if (!picturesDir.mkdirs() && (!picturesDir.exists() || !picturesDir.isDirectory())) {
                        throw new IOException("Cannot ensure parent directory for file " + imageFile);
                    }
                    // FileUtil derives the output name within picturesDir from the name built from
                    // file.name. The path is picturesDir's path plus that name.
                    String savedFileName = FileUtil.getOutFileName(picturesDir, FileUtil.createFileName(imageFile.name));
                    Uri savedURI = Uri.withAppendedPath(Uri.fromFile(picturesDir), savedFileName);
                    savedFilePath = savedURI.getPath();

                    // Glide fetches url, not large_url, into its own cache at the file's width and
                    // height. That cached file is then copied to the chosen path.
                    File originalImgFile = Glide.with(ImageViewerActivity.this)
                            .load(imageFile.url)
                            .downloadOnly(
                                    imageFile.getWidth(),
                                    imageFile.getHeight()).get();
                    FileUtil.copyFile(originalImgFile, savedFilePath, null);
                }
                catch (IOException e) {
                    // Each of the three caught exceptions empties the path, so the success toast
                    // is skipped and no error is shown.
                    e.printStackTrace();
                    savedFilePath = "";
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    savedFilePath = "";
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    savedFilePath = "";
                }

                if (!TextUtils.isEmpty(savedFilePath)) {
                    showToast(saveDoneMessage);
                }
            }
        });
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The transparent status bar is set up before super.onCreate.
		setTransparentStatusBar(getWindow());
		super.onCreate(savedInstanceState);
		// Below Jelly Bean the window flag gives fullscreen. Later versions rely on the system UI
		// flags applied at the end.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.activity_imageviewer);

		title = getTitleFromIntent(getIntent());
		imageUrls = getIntent().getStringArrayListExtra("images");
		thumbUrls = getIntent().getStringArrayListExtra("thumb_urls");
		// Unchecked cast; files is null when the extra is absent, which hides the download menu.
		files = (ArrayList<_File>) getIntent().getSerializableExtra("files");
		bombMode = getIntent().getBooleanExtra("bomb", false);

        viewPager = (CustomTouchViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new PhotoViewPagerAdapter(
		        this,
                GlideApp.with(this),
                imageUrls,
                thumbUrls,
                files,
				new OnPhotoViewTapListener() {
					@Override public void onSingleTab() {
						// Shows the bar when it is hidden or missing, and hides it when it is
						// visible. Video clicks below are ignored.
						boolean showAppBar = !(appBarLayout != null && appBarLayout.getVisibility() == View.VISIBLE);
						showAppBar(showAppBar);
					}
					@Override public void onClickVideo(int videoFilePos) {
					}
				}));

        // Paired with the unregister call in onDestroy.
        FileDownloader.registerEventListener(downloadListener);
        saveDoneMessage = getString(R.string.msg_save_done);

        statusBarHeight = getStatusBarHeight(this);
        navigationBarHeight = getNavigationBarHeight(this);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        if (null != appBarLayout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) appBarLayout.getLayoutParams();
            // All app bar margins are reset to zero.
            params.setMargins(0, 0, 0, 0);
            appBarLayout.setLayoutParams(params);
            Toolbar toolbar = (Toolbar) appBarLayout.findViewById(R.id.toolbar);
            if (null != toolbar) {
                toolbar.setNavigationIcon(R.drawable.icon_back_selector);
                ((TextView)toolbar.findViewById(R.id.tv_title)).setText(title);
            }
            setSupportActionBar(toolbar);
        }

		// 全画面表示にする
		setSystemUiVisibility(systemUiVisibilityFlags);
	}
	
    @Override protected void onResume() {
        super.onResume();
    }
    
    @Override protected void onPause() {
    	super.onPause();
    }

	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive flags can be lost while focus is away, so they are applied again when it
		// returns.
		if (hasFocus) {
			// フォーカスが戻ったときに表示モードを再設定する
			setSystemUiVisibility(systemUiVisibilityFlags);
		}
	}

	/**
	 * Create option menu
	 */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Bomb mode or a missing files extra means no download item.
        if (files != null && !bombMode) {
	        MenuItem downloadMenu = menu.add(Menu.NONE, DOWNLOAD_ITEM_ID, Menu.NONE, getString(R.string.file_download));
	        downloadMenu.setIcon(R.drawable.icon_downloadimg);
	        downloadMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

	@Override protected void onDestroy() {
		super.onDestroy();
		FileDownloader.unregisterEventListener(downloadListener);

		if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }
		// Clears Universal Image Loader's memory cache; any exception is only logged.
		try {
			UILoader.clearMemoryCache();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On selected option menu item
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case DOWNLOAD_ITEM_ID:
                // Without a pager or a valid current index the tap is consumed and nothing
                // happens.
                if (viewPager == null) {
                    return true;
                }
                final int currentIndex = viewPager.getCurrentItem();
                if (currentIndex < 0) {
                    return true;
                }

                try {
                    if (files != null) {
                        // If files has fewer entries than the pager position, get throws
                        // IndexOutOfBoundsException. That is caught below, logged and nothing is
                        // saved.
                        final _File file = files.get(currentIndex);
                        if (!isEmptyText(file.large_url)) {
                            showSaveListBox(file);
                        }
                        else {
                            saveImageToPicturesDir(file);
                        }
                    }
                }
                catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
				break;
			default:
		            break;
			}
		
		// After a handled download the method still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
}
