/*
 * Lets the user pick where content shared into the app should go, then hands that content to the
 * chat screen. The two pager tabs hold a contact picker (index 0) and a chatroom picker (index 1).
 * The OK button in the action bar runs onSendClicked, which checks the selection and the bomb-mode
 * rule and then calls startChatWithShared. That method builds a ChatActivityV2 intent with a
 * "shared" bundle and, depending on the MIME type, fills its "file_paths" through a collect method
 * that copies or re-encodes the content into app storage before a callback starts the chat and
 * finishes this activity. The listener and callback classes in this package call back into
 * copyUriInBackground, hideProgress and showToast.
 */
package net.brabevel.oitalk.chat.share;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.CommonUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.NetworkUtil;
import net.brabevel.common.util.PreferenceUtil;
import net.brabevel.common.util.RealPathUtil;
import net.brabevel.common.util.ThreadUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.common.vcard.VCard;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.AppExecutors;
import net.brabevel.oitalk.GlideApp;
import net.brabevel.oitalk.MainActivity;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.activity.base.BaseActivityV2;
import net.brabevel.oitalk.api.model.Chatroom;
import net.brabevel.oitalk.chat.ChatActivityV2;
import net.brabevel.oitalk.database.DBManager;
import net.brabevel.oitalk.fragment.BaseFragment;
import net.brabevel.oitalk.intro.SplashScreenActivity;
import net.brabevel.oitalk.keyboard.SoftKeyboard;
import net.brabevel.oitalk.settings.screenlock.ScreenUnlockActivity;
import net.brabevel.oitalk.viewpager.CustomTouchViewPager;

public class SharedListActivity extends BaseActivityV2 implements ViewPager.OnPageChangeListener {
	/**
	 * Tab index that is selected and shown when the pager is first set up; 0 is the contacts tab.
	 */
	private static final int defaultTab = 0;
	/**
	 * Tab positions: they match the order in which addFragments and addTabs add their entries, and
	 * onSendClicked casts the current fragment according to them.
	 */
	public static final int SHARED_TAB_CONTACTS = 0;
	public static final int SHARED_TAB_CHAT = 1;

	private CustomTouchViewPager viewPager;
	private TabLayout tabLayout;
	private SharedFragmentPagerAdapter mAdapter;
	/**
	 * MIME type from the launching intent's "mimeType" extra, read by isBombRestricted when OK is
	 * pressed.
	 */
	private String mimeType = "";
	private int pageMargin = 0;
	/**
	 * Position in the URI list for collectImagesSequentially; its chained callbacks advance it by
	 * one per finished load.
	 */
	private int _index = 0;
	private boolean pagingAllowed = true;
	/**
	 * Taken from the "unlock_screen" extra, true by default; false skips the lock-screen check in
	 * onResume.
	 */
	private boolean unlockScreen = true;

	@Override
	protected int getAppBarCustomViewResId() {
		return 0;
	}

	@Override
	public void onBackPressed() {
		// Launched without an action (an in-app launch with a "map" extra), back just closes the
		// picker; launched by a share action, back goes to the main screen's chat tab instead.
		if(isEmptyText(getIntent().getAction())) finish();
		else startMainActivity();
	}

	@Override
	public void onClickNavi() {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the window and views are created with it.
		setTheme(R.style.AppBase_Theme);
		super.onCreate(savedInstanceState);

		// When Android relaunches this task from recent apps, the original share intent is
		// delivered again; the app restarts from the splash screen instead of processing that
		// intent a second time.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			Intent intent = new Intent(this, SplashScreenActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		setContentView(R.layout.activity_shared_list);

		// The margin is kept in a field and reapplied on every scroll state change.
		pageMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
		mimeType = getIntentStr(getIntent(), "mimeType");
		unlockScreen = getIntent().getBooleanExtra("unlock_screen", true);

		initView();
		setupViewPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IntentFilter getIntentFilter() {
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onReceive(Intent intent) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTitle(getString(R.string.label_shared_select), "");
		if(unlockScreen && isRunScreenUnlock()) startActivity(ScreenUnlockActivity.class);
	}

	@Override
	protected void setActionBarActionMenu(@NonNull View actionMenuView) {
		// Only a FrameLayout host can take the inflated menu; any other view leaves the action bar
		// without the OK button.
		if(!(actionMenuView instanceof FrameLayout)) return;
		actionMenuView.setVisibility(View.VISIBLE);
		FrameLayout frameLayout = (FrameLayout) actionMenuView;
		View view = LayoutInflater.from(actionMenuView.getContext()).inflate(R.layout.layout_main_action_menu, null);
		frameLayout.addView(view);
		FrameLayout btn = (FrameLayout)view.findViewById(R.id.btn_text);
		btn.setVisibility(View.VISIBLE);
		TextView label = btn.findViewById(R.id.tv_label);
		label.setText(R.string.label_ok);
		// Pressing OK runs the checks in onSendClicked before any chat is started.
		btn.setOnClickListener(this::onSendClicked);
	}

	@Override
	protected void setCustomTitleView(@NonNull View titleView) {

	}

	/**
	 * Turns swiping between the two tabs on or off; it does nothing before the pager exists.
	 */
	public void setViewPagerScroll(boolean scrollEnabled) {
		if(viewPager != null) viewPager.setPagingEnabled(scrollEnabled);
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int position) {
		Fragment fragment;
		// Selecting one tab clears the checks in the other tab's fragment, so at most one tab
		// holds a selection, and onSendClicked only reads the current tab.
		switch(position) {
			case 0:
				fragment = mAdapter.getItem(1); // 채팅방 선택 프래그먼트 선택 해제
				if(fragment != null && fragment instanceof SharedChatroomFragment) SharedChatroomFragment.class.cast(fragment).unCheckeds();
				break;

			case 1:
				fragment = mAdapter.getItem(0); // 대화 상대 선택 프래그먼트 선택 해제
				if(fragment != null && fragment instanceof SharedMemberListFragment) SharedMemberListFragment.class.cast(fragment).unCheckeds();
				break;

			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(viewPager != null) viewPager.setPageMargin(pageMargin);

		// 키보드 숨김
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			try {
				if(isFinishing()) return;

				// The keypad is hidden only once the pager has settled (idle), so it closes after
				// a swipe rather than during one.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtil.hideKeypad(SharedListActivity.this, viewPager);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		// Both views must be found before setupViewPager runs, because that method wires the pager
		// to these tabs.
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		viewPager = (CustomTouchViewPager) findViewById(R.id.pager);

		// 탭 선택 이벤트 처리
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// A tap on a tab restyles the labels and moves the pager; swipes reach the tabs
				// through the TabLayoutOnPageChangeListener added in setupViewPager.
				setSelected(tab.getPosition());
				if(viewPager != null) viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	private void setupViewPager() {
		mAdapter = new SharedFragmentPagerAdapter(this, getSupportFragmentManager());
		addFragments(mAdapter);
		viewPager.setAdapter(mAdapter);
		// A limit of 2 keeps both fragments alive while the other tab is shown.
		viewPager.setOffscreenPageLimit(2);
		// Keeps the tab indicator in step with swipes, restores the page margin and closes the
		// soft keyboard at every scroll state change.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
				if(viewPager != null) viewPager.setPageMargin(pageMargin);

				SoftKeyboard.close(viewPager);
			}
		});

		addTabs(tabLayout);

		// addTabs leaves every label bold; setSelected makes all but the default tab normal, and
		// setCurrentItem shows the matching page.
		setSelected(defaultTab); // defaultTab에 해당되는 탭 선택 상태로
		viewPager.setCurrentItem(defaultTab); // defaultTab에 해당되는 페이지의 프래그먼트 표시
	}

	@TargetApi(16)
	private void collectVideoClips(Intent intent, Bundle extras, final Callbacks.Callback0 callback) {
		// Video shares are read from the intent's ClipData; with no clip items nothing is
		// collected and the callback never runs, so the picker stays open.
		ClipData clipData = intent.getClipData();
		if (clipData == null || clipData.getItemCount() == 0) return;
		final ArrayList<String> paths = new ArrayList<>();
		String realPath;

		for(int i = 0;i < clipData.getItemCount();i++) {
			final ClipData.Item item = clipData.getItemAt(i);
			final Uri audioUri = item.getUri();
			// Items inside the app's own data directory are refused with a toast and skipped,
			// while the other items still go through.
			if(isAppPrivateFile(audioUri)) {
				showToast(getString(R.string.msg_fail_shared));
				continue;
			}
			realPath = RealPathUtil.getRealPath(this, audioUri);

			// A path that resolves to a real file is used directly; otherwise Glide downloads the
			// clip and VideoCopyListener copies it into app storage while a progress indicator is
			// shown.
			if(isEmptyText(realPath)) {
				final int progressId = showProgress(true, false);
				// The file name comes from the URI path and becomes the name of the copy in the
				// app files directory.
				String fileName = FileUtil.getFileFullName(audioUri.getPath());

				Glide.with(this).downloadOnly().load(audioUri).addListener(new VideoCopyListener(this, progressId, fileName, paths, extras, callback)).submit();
			} else {
				paths.add(realPath);
				extras.putStringArrayList("file_paths", paths);
				if (callback != null) callback.onDone();
			}
		}
	}

	/**
	 * Builds the ChatActivityV2 intent for the chosen room or members and attaches the shared
	 * content as a "shared" bundle, chosen by the launching action and MIME type. Branches that
	 * collect files return at once and leave starting the chat and finishing to their callback.
	 * Text and "map" shares start the chat here and reach the finish() at the end. Unhandled
	 * actions or types return without starting anything, and any exception is printed while the
	 * activity stays open.
	 */
	private void startChatWithShared(String roomId, List<String> idList, boolean push_alert, boolean party) {
		final Intent intent = new Intent(this, ChatActivityV2.class);
		final Bundle extras;
		String action;

		try {
			extras = new Bundle();
			action = getIntent().getAction();
			// The MIME type is read again from the extra and stored in the bundle under "mimeType"
			// for ChatActivityV2.
			String mimeType = getIntentStr(getIntent(), "mimeType");

			// An empty roomId leaves "room_id" out, so the "members" list is what identifies the
			// chat.
			if(!isEmptyText(roomId)) intent.putExtra("room_id", roomId);
			intent.putExtra("push_alert", push_alert);
			intent.putExtra("party", party);

			if(idList != null && !idList.isEmpty()) intent.putStringArrayListExtra("members", (ArrayList<String>)idList);

			// CLEAR_TOP together with SINGLE_TOP reuses a running ChatActivityV2 and delivers this
			// intent to it, instead of stacking a second instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			extras.putString("mimeType", mimeType);

			if(Intent.ACTION_SEND.equals(action) && mimeType != null) {
				intent.putExtra("shared", extras);

				// Text and location shares need no file work: the text goes into the bundle, the
				// chat starts at once and execution falls through to the finish() below.
				if(mimeType.equals("text/plain") || mimeType.equals("text/location")) {
					putSharedText(getIntent(), extras);
					startActivity(intent);
				} else if(mimeType.equals("text/x-vcard")) {
					// The vCard arrives as EXTRA_STREAM; VCard reports a URI in onSharedDone, and
					// that URI's path becomes the single "file_paths" entry.
					Uri vcardUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
					if(isAppPrivateFile(vcardUri)) {
						showToast(getString(R.string.msg_fail_shared));
						return;
					}
					VCard.with(this).setData(vcardUri).setOnSharedListener(new VCard.OnSharedListener() {
						@Override
						public void onSharedDone(Uri vcardUri) {
							final ArrayList paths = new ArrayList<>();
							paths.add(vcardUri.getPath());
							extras.putParcelableArrayList("file_paths", paths);
							startActivity(intent);
							finish();
						}
					}).share();

					return;
				} else if(mimeType.startsWith("image/")) {
					// GIFs are copied byte for byte so the animation is kept; other images are
					// decoded and saved as JPEG.
					if(mimeType.equals("image/gif")) {
						collectGifPaths(getIntent(), extras, new Callbacks.Callback0() {
							@Override
							public void onDone() {
								startActivity(intent);
								finish();
							}
						});
					} else {
						collectSingleImagePath(getIntent(), extras, new Callbacks.Callback0() {
							@Override
							public void onDone() {
								startActivity(intent);
								finish();
							}
						});
					}

					return;
				} else if(mimeType.startsWith("video/")) {
					collectVideoClips(getIntent(), extras, new Callbacks.Callback0() {
						@Override
						public void onDone() {
							startActivity(intent);
							finish();
						}
					});

					return;
				} else if(mimeType.startsWith("application/")) {
					collectDocumentPaths(getIntent(), extras, new Callbacks.Callback0() {
						@Override
						public void onDone() {
							startActivity(intent);
							finish();
						}
					});

					return;
				} else {
					// Any other single-item type is ignored and the picker stays open.
					return;
				}
			} else if(Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null) {
				intent.putExtra("shared", extras);

				// Only image types are collected for multiple shares; the progress indicator stays
				// up until MultiShareCallback closes it and launches the chat.
				if (mimeType.startsWith("image/")) {
					final int progressId = showProgress();
					collectMultiImagePaths(getIntent(), extras, new MultiShareCallback(this, progressId, intent));
				}

				return;
			} else if(isEmptyText(action)) {
				// No action means an in-app launch that passes its content as a serializable "map"
				// extra; without that extra there is nothing to share and the activity closes.
				Serializable map = getIntent().getSerializableExtra("map");
				if(map == null) {
					finish();
					return;
				}

				intent.putExtra("shared", extras);
				extras.putSerializable("map", map);
				startActivity(intent);
			} else {
				return;
			}

			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void collectMultiImagePaths(final Intent intent, final Bundle extras, final Callbacks.Callback0 callback) {
		// Runs on the disk I/O executor because each Glide request is waited on with get(); the
		// callback also runs on that thread.
		AppExecutors.getInstance().getDiskIOExecutor().execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Uri> imageURIs = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				ArrayList<String> paths = new ArrayList<>();

				for(Uri uri : imageURIs) {
					// Items in the app's own data directory are dropped here without a toast,
					// unlike on the single-item paths.
					if(isAppPrivateFile(uri)) continue;
					try {
						// Falls back to the raw URI path when no file path resolves; the path is
						// used only to get a file name and its extension.
						String path = FileUtil.getPath(SharedListActivity.this, uri);
						if(Utils.isEmpty(path)) path = uri.getPath();

						String fileName = FileUtil.getFileFullName(path);

						// A GIF is downloaded to a local file and copied unchanged into the app
						// files directory under its own name; any other image is decoded and
						// rewritten as a quality-100 JPEG at a path from getFilename.
						if(FileUtil.isGifFile(fileName)) {
							File resource = GlideApp.with(SharedListActivity.this).downloadOnly().load(uri).submit().get();
							Uri copiedUri = copyToAppStorage(Uri.fromFile(resource), fileName);
							if(copiedUri != null) paths.add(copiedUri.getPath());
						} else {
							Bitmap bitmap = GlideApp.with(SharedListActivity.this).asBitmap().load(uri).submit().get();
							File saveFile = new File(getFilename(SharedListActivity.this));
							FileOutputStream fos = null;

							try {
								saveFile.createNewFile();
								fos = new FileOutputStream(saveFile);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								Uri copiedUri = Uri.fromFile(saveFile);
								paths.add(copiedUri.getPath());
							} catch (Exception e) {
								e.printStackTrace();
							}finally{
								try {
									if(fos != null) fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (ExecutionException e) {
						// A failed load skips that item, so "file_paths" can end up shorter than
						// the shared list, or empty.
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Both flags are copied over from the launching intent, false when absent.
				extras.putStringArrayList("file_paths", paths);
				extras.putBoolean("is_collage_photos", intent.getBooleanExtra("is_collage_photos", false));
				extras.putBoolean("is_attach_largefile", intent.getBooleanExtra("is_attach_largefile", false));
				if(callback != null) callback.onDone();
			}
		});
	}

	/**
	 * Builds a new JPEG path under Android/data/<package>/Files/Compressed on external storage and
	 * creates the directory when needed; the name is "IMG_" plus the current time in milliseconds,
	 * e.g. IMG_1234.jpg at time 1234.
	 */
	public String getFilename(Context context) {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/"
				+ context.getApplicationContext().getPackageName()
				+ "/Files/Compressed");
		if (!file.exists()) {
			file.mkdirs();
		}
		String uriSting = (file.getAbsolutePath() + "/" + "IMG_" + System.currentTimeMillis() + ".jpg");
		return uriSting;
	}

	private void collectDocumentPaths(Intent intent, final Bundle extras, final Callbacks.Callback0 callback) {
		final Uri audioUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		final List<String> paths = new ArrayList<>();

		// A missing stream or a file inside the app's own data directory ends the share with a
		// toast and no callback.
		if(audioUri == null) {
			showToast(getString(R.string.msg_fail_shared));
			return;
		}

		if(isAppPrivateFile(audioUri)) {
			showToast(getString(R.string.msg_fail_shared));
			return;
		}

		final int progressId = showProgress(true, false);
		// The name is taken from the resolved real path; when none resolves, the document cannot
		// be named and the share fails after the progress indicator is hidden.
		String fileName = FileUtil.getFileFullName(RealPathUtil.getRealPath(this, audioUri));

		if(TextUtils.isEmpty(fileName) ) {
			if(progressId != -1) hideProgress(progressId);
			showToast(getString(R.string.msg_fail_shared));
			return;
		}

		// The document's bytes are copied into the app files directory under that name; the
		// callback runs on the copying thread, and only a result of 0 with a path counts as
		// success.
		copyUriInBackground(audioUri, "", fileName, new Callbacks.Callback2() {
			@Override
			public void onDone(int errorCode, Object data) {
				if(progressId != -1) hideProgress(progressId);
				if(errorCode == 0 && data != null) {
					paths.add((String)data);
					extras.putStringArrayList("file_paths", (ArrayList<String>) paths);
					if (callback != null) callback.onDone();
				} else showToast(getString(R.string.msg_fail_shared));
			}
		});
	}

	private void collectGifPaths(Intent intent, final Bundle extras, final Callbacks.Callback0 callback) {
		final Uri audioUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		final List<String> paths = new ArrayList<>();

		// Same guards as for documents: no stream, or a file in the app's own data directory, ends
		// the share with a toast.
		if(audioUri == null) {
			showToast(getString(R.string.msg_fail_shared));
			return;
		}

		if(isAppPrivateFile(audioUri)) {
			showToast(getString(R.string.msg_fail_shared));
			return;
		}

		final int progressId = showProgress(true, false);
		// Unlike documents, the name comes from the URI's own path, without resolving a real path.
		String fileName = FileUtil.getFileFullName(audioUri.getPath());

		// Glide first downloads the GIF to a local file; GifCopyListener then copies it, and
		// GifCopyCallback fills "file_paths" and runs the callback.
		Glide.with(this).downloadOnly().load(audioUri).addListener(new GifCopyListener(this, progressId, fileName, paths, extras, callback)).submit();
	}

	/**
	 * Marks the tab at curPosition bold and selected and every other tab normal; tabs without a
	 * custom view are skipped, and a position outside the tab range leaves all of them normal.
	 */
	private void setSelected(int curPosition) {
		int tabCount = getTabCount();

		for(int index = 0;index < tabCount;index++) {
			TabLayout.Tab tab = tabLayout.getTabAt(index);
			if(tab == null) continue;
			View view = tab.getCustomView();
			if(view == null) continue;

			TextView tv_label = (TextView)view.findViewById(R.id.tv_label);
			if(index == curPosition) {
				tv_label.setTypeface(null, Typeface.BOLD);
				view.setSelected(true);
			} else {
				tv_label.setTypeface(null, Typeface.NORMAL);
				view.setSelected(false);
			}
		}
	}

	/**
	 * On a load failure the callback gets (-1, null) on the main thread. Returning
	 * false lets Glide finish its usual target handling.
	 */
	private void saveBitmapFromUri(Uri uri, Callbacks.Callback2 callback) {
		Glide.with(this).asBitmap().load(uri).listener(new RequestListener<Bitmap>() {
			@Override
			public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
				// The decoded bitmap is written to disk by BitmapSaveTask off the main thread, and
				// its onPostExecute reports the path.
				new BitmapSaveTask(SharedListActivity.this, callback).execute(resource);
				return false;
			}

			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
				if(callback != null) runOnUiThread(() -> callback.onDone(-1, null));
				return false;
			}
		}).submit();
	}

	/**
	 * Writes a quality-100 JPEG. If writing failed, null is returned and the callback receives
	 * errorCode -1.
	 */
	class BitmapSaveTask extends AsyncTask<Bitmap, Void, File> {
		private final Context context;
		private final Callbacks.Callback2 callback;

		public BitmapSaveTask(Context context, Callbacks.Callback2 callback) {
			this.context = context;
			this.callback = callback;
		}

		@Override
		protected File doInBackground(Bitmap... params) {
			// Each save gets its own IMG_<millis>.jpg path from getFilename.
			File saveFile = new File(getFilename(context));
			FileOutputStream fos = null;

			try {
				Bitmap resource = params[0];
				saveFile.createNewFile();
				fos = new FileOutputStream(saveFile);
				// compress returning false means nothing usable was written, so the result becomes
				// null, the same as after an exception.
				if(!resource.compress(Bitmap.CompressFormat.JPEG, 100, fos)) saveFile = null;
			} catch (Exception e) {
				e.printStackTrace();
				saveFile = null;
			}finally{
				try {
					if(fos != null) fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					saveFile = null;
				}
			}

			return saveFile;
		}

		@Override
		protected void onPostExecute(@Nullable File result) {
			// Runs on the main thread, so callers of saveBitmapFromUri get both outcomes there: 0
			// with the file path, or -1 with null.
			if(callback != null) callback.onDone(result != null ? 0 : -1, result != null ? Uri.fromFile(result).getPath() : null);
		}
	}

	private void collectSingleImagePath(@NonNull Intent intent, @NonNull final Bundle extras, final Callbacks.Callback0 callback) {
		Uri imageURI = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		final List<String> paths = new ArrayList<>();

		// A file in the app's own data directory is refused before any load starts.
		if(isAppPrivateFile(imageURI)) {
			showToast(getString(R.string.msg_fail_shared));
			return;
		}

		saveBitmapFromUri(imageURI, new Callbacks.Callback2() {
			@Override
			public void onDone(int errorCode, Object data) {
				// A failed load or save shows a toast and stops, so the callback, and with it the
				// chat launch, follows only a saved JPEG.
				if(errorCode != 0 || data == null) {
					showToast(getString(R.string.msg_fail_shared));
					return;
				}
				paths.add(data != null ? (String)data : "");
				// The list holds exactly one path: the re-encoded JPEG, not the original image
				// file.
				extras.putParcelableArrayList("file_paths", (ArrayList) paths);
				if(callback != null) callback.onDone();
			}
		});

		// This flag is set straight away, whatever the outcome of the save.
		extras.putBoolean("is_attach_largefile", intent.getBooleanExtra("is_attach_largefile", false));
	}

	private void collectImagesSequentially(@NonNull Intent intent, @NonNull final Bundle extras, final Callbacks.Callback0 callback) {
		List<Uri> imageURIs = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// With no URIs the callback runs at once and "file_paths" is left unset.
		if(imageURIs == null || imageURIs.isEmpty()) {
			if(callback != null) callback.onDone();
			return;
		}

		_index = 0;
		final List<Uri> uris = imageURIs;
		final int len = imageURIs.size();
		final List<String> paths = new ArrayList<>();

		// Loads one image at a time: each callback records a path and then either starts the next
		// load with itself or, after the last URI, publishes the list. For 3 URIs, _index goes 0,
		// 1, 2, 3, and the third callback sees 3 == len and finishes.
		saveBitmapFromUri(uris.get(_index), new Callbacks.Callback2() {
			@Override
			public void onDone(int errorCode, Object data) {
				// A failed image records an empty string, so paths keeps one entry per URI, in
				// order.
				paths.add(data != null ? (String)data : "");
				_index++;

				if(_index < len) {
					saveBitmapFromUri(uris.get(_index), this);
				} else {
					extras.putParcelableArrayList("file_paths", (ArrayList) paths);
					if(callback != null) callback.onDone();
				}
			}
		});

		extras.putBoolean("is_collage_photos", intent.getBooleanExtra("is_collage_photos", false));
		extras.putBoolean("is_attach_largefile", intent.getBooleanExtra("is_attach_largefile", false));
	}

	private boolean isAppPrivateFile(Uri uri) {
		if(uri == null) return false;
		// File URIs use their own path; other schemes are resolved to a real path, which may come
		// back empty.
		String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : RealPathUtil.getRealPath(this, uri);
		// A path that cannot be resolved is not treated as private, and the share goes on.
		if(isEmptyText(path)) return false;

		try {
			// Canonical paths remove "..", "." and symbolic links before the comparison. With data
			// directory /data/user/0/app, /data/user/0/app/files/a.txt matches, but
			// /data/user/0/app2/a.txt does not, because the separator is appended before
			// startsWith.
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch(IOException e) {
			// If either path cannot be canonicalized, the file is treated as private and refused.
			return true;
		}
	}

	private void putSharedText(@NonNull Intent intent, @NonNull Bundle extras) {
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		// A missing EXTRA_TEXT stores null under the same key.
		extras.putString(Intent.EXTRA_TEXT, text);
	}

	/**
	 * Decides which shares are barred from a chat whose bomb flag is set: video, vCard and
	 * application types always, and images only when the ClipData has more than one item. For
	 * "image/jpeg" with one clip item the result is false; for "video/mp4" it is true.
	 */
	private boolean isBombRestricted(String mimeType) {
		return mimeType != null &&
				(mimeType.startsWith("video/") || mimeType.startsWith("text/x-vcard") || mimeType.startsWith("application/") ||
						(mimeType.startsWith("image/") && hasMultipleClipItems(getIntent())));
	}

	private boolean hasMultipleClipItems(Intent intent) {
		ClipData clipData = intent.getClipData();
		return clipData != null && clipData.getItemCount() > 1;
	}

	private void onSendClicked(View view) {
		// Nothing is sent without a network connection; the user gets a status toast instead.
		if(!NetworkUtil.isConnected(this)) {
			showToast(getString(R.string.checking_network_status));
			return;
		}

		BaseFragment fragment = getCurrentFragment();
		int position = getCurrentItemIndex();
		String warningMsg;
		List<String> idList;

		switch(position) {
			case SHARED_TAB_CONTACTS:
				if(fragment == null) return;
				// The cast relies on tab 0 holding the SharedMemberListFragment that addFragments
				// adds first.
				idList = ((SharedMemberListFragment)fragment).getCheckedIds();

				if(idList == null || idList.isEmpty()) {
					warningMsg = getString(R.string.warning_msg_select_shared_member);
					showErrorBox(warningMsg);
					return;
				}

				String roomId = "";
				// Two or more members make a group chat with no room id; a single member reuses
				// the one-to-one room that the database returns for that member and takes that
				// room's bomb flag.
				boolean group = idList.size() >= 2;
				boolean bombFlag = false;

				if(!group) {
					roomId = DBManager.getInstance().findSingleChatroomId("000000010000010001000000", idList.get(0));
					bombFlag = DBManager.getInstance().isChatroomBombFlag(roomId);
				}

				// Groups keep bombFlag false, so on this tab the bomb rule only blocks shares to a
				// single member's room.
				if(isBombRestricted(mimeType) && bombFlag) {
					warningMsg = getString(R.string.alert_bomb_msg_mode_no_use);
					showErrorBox(warningMsg);
					return;
				}

				startChatWithShared(roomId, idList, true, group);
				break;

			case SHARED_TAB_CHAT:
				if(fragment == null) return;
				// The cast relies on tab 1 holding the SharedChatroomFragment that addFragments
				// adds second.
				Chatroom chatRoom = ((SharedChatroomFragment)fragment).getCheckedRoom();

				if(chatRoom == null) {
					warningMsg = getString(R.string.warning_msg_select_shared_chatroom);
					showErrorBox(warningMsg);
					return;
				}

				if(isBombRestricted(mimeType) && chatRoom.isBomb()) {
					warningMsg = getString(R.string.alert_bomb_msg_mode_no_use);
					showErrorBox(warningMsg);
					return;
				}

				roomId = chatRoom._id;

				// Party rooms use their full member list; one-to-one rooms prefer one2one_members
				// and fall back to members when that list is missing or has at most one id.
				if(chatRoom.party) idList = chatRoom.members;
				else {
					idList = chatRoom.one2one_members;
					if(idList == null || idList.size() <= 1) idList = chatRoom.members;
				}

				startChatWithShared(roomId, idList, chatRoom.isPushAlert(), chatRoom.party);
				break;
		}
	}

	private Fragment getFragmentByIndex(int index) {
		if(mAdapter == null || index == -1) return null;
		return mAdapter.getItem(index);
	}

	private BaseFragment getCurrentFragment() {
		return (BaseFragment)getFragmentByIndex(getCurrentItemIndex());
	}

	private int getCurrentItemIndex() {
		int currentItemIndex = -1;

		// Any failure reading the pager, such as before it is set, yields -1, which
		// getFragmentByIndex turns into a null fragment.
		try {
			currentItemIndex = viewPager.getCurrentItem();
		} catch (Exception e) {

		}

		return currentItemIndex;
	}

	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// Opens the main screen on its chat tab, clears any activities above an existing instance
		// of it, and closes this picker.
		intent.putExtra("tab_tag", "chat");
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void showErrorBox(String message) {
		showMessageBox(message);
	}

	private boolean isRunScreenUnlock() {
		// The unlock screen is needed only when a lock password is stored and the app is either
		// not yet unlocked or has just come back to the foreground.
		return isScreenLock() && (!App.isScreenUnlock() || App.isAppReturnedToForeground());
	}

	private boolean isScreenLock() {
		return !Utils.isEmpty(PreferenceUtil.getInstance().getLockScreenPassword());
	}

	/**
	 * Copies the URI's bytes into a private file of the given name in the app files directory on a
	 * background thread, replacing any file of that name. It reports (0, path of the copy) or (-1,
	 * null) to the callback from inside that background runnable; the prefix is only logged.
	 */
	final void copyUriInBackground(final Uri uri, final String prefix, final String filename, final Callbacks.Callback2 callback) {
		ThreadUtil.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				Debug.trace(String.format("Copy a Uri to app local storage (%s -> %s)", prefix, filename));
				final Context context = SharedListActivity.this;
				ContentResolver contentResolver = context.getContentResolver();
				ReadableByteChannel src = null;
				WritableByteChannel dst = null;
				Uri newUri = null;

				try {
					src = Channels.newChannel(contentResolver.openInputStream(uri));
					// The result URI is set before the output is opened, so a failure to open
					// either stream must reset it to null in the catch blocks.
					newUri = Uri.parse(getFileStreamPath(filename).toURI().toString());
					dst = context.openFileOutput(filename, Context.MODE_PRIVATE).getChannel();

					// Reads go into an 8192-byte direct buffer; each pass writes what it can, and
					// compact() keeps any unwritten bytes at the front. After end of stream, the
					// last flip drains what is left; a 20000-byte source may arrive as 8192, 8192
					// and 3616 bytes.
					ByteBuffer buffer = ByteBuffer.allocateDirect(8192);
					while(src.read(buffer) != -1) {
						buffer.flip();
						dst.write(buffer);
						buffer.compact();
					}

					buffer.flip();

					while(buffer.hasRemaining()) dst.write(buffer);
				} catch(FileNotFoundException e) {
					newUri = null;
					e.printStackTrace();
				} catch(IOException e) {
					newUri = null;
					e.printStackTrace();
				} finally {
					// Close errors are swallowed, so they never turn a finished copy into a
					// failure.
					if(src != null) {
						try {
							src.close();
						} catch(IOException e) {}
					}

					if(dst != null) {
						try {
							dst.close();
						} catch(IOException e) {}
					}
				}

				Callbacks.Callback2 _callback = callback;

				if(newUri != null) {
					if(_callback != null) _callback.onDone(0, newUri.getPath());
				} else {
					if(_callback != null) _callback.onDone(-1, null);
				}
			}
		});
	}

	/**
	 * Synchronous form of copyUriInBackground for callers already off the main thread, such as
	 * collectMultiImagePaths; it returns the copy's file URI, or null when opening, reading or
	 * writing fails.
	 */
	private Uri copyToAppStorage(Uri uri, String filename) {
		Uri newUri = null;
		ContentResolver contentResolver = getContentResolver();
		ReadableByteChannel src = null;
		WritableByteChannel dst = null;

		try {
			src = Channels.newChannel(contentResolver.openInputStream(uri));
			newUri = Uri.parse(getFileStreamPath(filename).toURI().toString());
			dst = openFileOutput(filename, Context.MODE_PRIVATE).getChannel();

			ByteBuffer buffer = ByteBuffer.allocateDirect(8192);
			while(src.read(buffer) != -1) {
				buffer.flip();
				dst.write(buffer);
				buffer.compact();
			}

			buffer.flip();

			while(buffer.hasRemaining()) dst.write(buffer);
		} catch(FileNotFoundException e) {
			newUri = null;
			e.printStackTrace();
		} catch(IOException e) {
			newUri = null;
			e.printStackTrace();
		} finally {
			if(src != null) {
				try {
					src.close();
				} catch(IOException e) {}
			}

			if(dst != null) {
				try {
					dst.close();
				} catch(IOException e) {}
			}
		}

		return newUri;
	}

	private void addFragments(SharedFragmentPagerAdapter adapter) {
		// The order fixes the page indices: the member list becomes 0 (SHARED_TAB_CONTACTS) and
		// the chatroom list 1 (SHARED_TAB_CHAT).
		adapter.addFragment(new SharedMemberListFragment());
		adapter.addFragment(new SharedChatroomFragment());
	}

	private int getTabCount() {
		return tabLayout != null ? tabLayout.getTabCount() : 0;
	}

	private void addTabs(@NonNull TabLayout tabLayout) {
		// Tabs are rebuilt from scratch in the same order as the fragments, with the contacts tab
		// selected as it is added.
		tabLayout.removeAllTabs();
		addTab(tabLayout, R.string.label_shared_contacts, true);
		addTab(tabLayout, R.string.label_shared_chat, false);
	}

	private TabLayout.Tab addTab(TabLayout tabLayout, int labelResId, boolean selectNow) {
		// Every tab uses layout_tab_item with its padding removed; labels start bold with a
		// selector color, and setSelected later turns the unselected ones normal.
		TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.layout_tab_item);
		View customView = tab.getCustomView();

		if(customView != null) {
			customView.setPadding(0, 0, 0, 0);
			TextView tv_label = (TextView)customView.findViewById(R.id.tv_label);
			if(tv_label != null) {
				tv_label.setText(labelResId);
				tv_label.setTextColor(ContextCompat.getColorStateList(this, R.color.category_text_selector));
				tv_label.setTypeface(null, Typeface.BOLD);
			}
		}

		if(selectNow) tab.select();
		tabLayout.addTab(tab);
		return tab;
	}
}
