/*
 * Drives picking a picture from the camera or the gallery and then cropping it, for one host
 * Activity. A list dialog or a direct call starts doTakeCamera or doTakeAlbum. Each first checks
 * runtime permissions, shows an explanation box when they are missing and retries on grant, then
 * launches the external screen with startActivityForResult. Results are fed back through
 * setReqPickFromCamera, setReqPickFromAlbum or setReqPickFromAlbumNoCrop and read through
 * getCaptureUri, getOrgFile and the isEmpty checks. captureUri, captureFilePath, orgFile and
 * thumbFile are state shared across these calls, and thumbFile must be set before isEmptyCropImage
 * can save a crop.
 */
package net.brabevel.oitalk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brabevel.common.Debug;
import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.image.ImageUtil;
import net.brabevel.oitalk.dialog.ListDlg;
import net.brabevel.oitalk.dialog.box.BaseDialog;
import net.brabevel.oitalk.dialog.box.MessageBox;
import net.brabevel.oitalk.dialog.box.list.ListBox;
import net.brabevel.oitalk.dialog.box.list.data.LBItem;
import net.brabevel.oitalk.imageviewer.CropImageViewerActivity;
import net.brabevel.oitalk.permission.PermissionListener;
import net.brabevel.oitalk.permission.Permissions;

public class MediaHelper {
	/**
	 * These are request codes for startActivityForResult. doTakeCrop launches with the literal
	 * 203, not CROP_FROM_IMAGE, so crop results arrive under 203.
	 */
	public static final int REQ_PICK_FROM_CAMERA = 0;
	public static final int REQ_PICK_FROM_ALBUM = 1;
	public static final int CROP_FROM_IMAGE = 2;
	/**
	 * Row indices of the picture list dialogs, compared against the which value from an item
	 * click.
	 */
	public static final int PICTURE_LIST_ITEM_CAMERA = 0;
	public static final int PICTURE_LIST_ITEM_ALBUM = 1;
	public static final int PICTURE_LIST_ITEM_DEL = 2;

	private Activity activity;
	private final String cameraDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
	/**
	 * Path of the original image: the camera output file, or the resolved path of a picked album
	 * image.
	 */
	private String orgFile = ""; //original capture file
	/**
	 * Target path for the cropped bitmap; it is empty until setThumbFile is called and reset to
	 * empty by clearFile.
	 */
	private String thumbFile = "";
	/**
	 * The current image: the camera output Uri, or the picked album Uri after a
	 * setReqPickFromAlbum call.
	 */
	private Uri captureUri = null;
	private Uri cropUri = null;
	private Uri albumUri = null;

	private int cropWidth = 150;
	private int cropHeight = 150;
	private int aspectX = 1;
	private int aspectY = 1;
	private boolean cropEnabled = true;
	/**
	 * It is -1 until a pick result is recorded, then REQ_PICK_FROM_CAMERA or REQ_PICK_FROM_ALBUM.
	 */
	private int prevRequestCode = -1;
	/**
	 * A value of -1 makes showPictureListDialog use the default pictures_list array.
	 */
	private int listResId = -1;

	//캡쳐된 파일 경로
	private String captureFilePath = "";
    private boolean hasCamera = true;

	/**
	 * The camera feature is read once here; setCurrentActivity later swaps the Activity but does
	 * not recompute hasCamera.
	 */
	public MediaHelper(Activity activity) {
		this.activity = activity;
		final PackageManager packageManager = activity.getPackageManager();
		// This flag gates camera capture below. The album can be opened from the list dialogs
		// without a camera.
		hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		this.captureUri = null;
		this.cropUri = null;
		this.listResId = -1;
	}

	/**
	 * listResId is a string-array resource shown in place of pictures_list by
	 * showPictureListDialog.
	 */
	public MediaHelper(Activity activity, int listResId) {
		this(activity);
		this.listResId = listResId;
	}

	/**
	 * A dismiss value of -1 runs the real permission request. Any other value reports a denial
	 * with a null list, so listeners must accept null.
	 */
	private void checkPermissionResult(final PermissionListener permissionListener,final String[] permissions, int which) {
    	if (which == -1) {
    		Permissions.with(activity).setPermissionListener(permissionListener).setPermissions(permissions).check();
		} else if (permissionListener != null) {
    		permissionListener.onPermissionDenied(null);
		}
	}

    /**
     * Maps the chosen row to an action and a label for the callback: 0 is camera, 1 is album, and
     * 2 and 3 both delete the crop file and clear the paths. For example, with b2c false, row 2
     * reports "b2c_profile" while row 3 reports "del".
     */
    private void onOrgPictureSelected(boolean b2c, Callbacks.Callback2 callback, int which, Object data) {
		String resultData = "";
		if (which == PICTURE_LIST_ITEM_CAMERA) {
            resultData = "camera";
            // The label stays "camera" even without a camera, so the callback still fires with
            // which 0.
            if (!this.hasCamera) {
				showToastOnUiThread(activity, activity.getString(R.string.label_not_supply_device));
            } else {
                doTakeCamera();
            }
        } else if (which == PICTURE_LIST_ITEM_ALBUM) {
            resultData = "album";
			doTakeAlbum();
        } else if (which == PICTURE_LIST_ITEM_DEL + 1){
			resultData = "del";
			deleteCropFile();
			clearFile();
		} else if (which == PICTURE_LIST_ITEM_DEL) {
			resultData = "del";
			deleteCropFile();
			clearFile();

			if (!b2c) resultData = "b2c_profile";

		}

		// callback
		if (callback != null) {
			callback.onDone(which, resultData);
		}
	}

    /**
     * Returns without showing anything when activity is null. Otherwise the dismiss result is
     * handed to checkPermissionResult, which decides whether the system request follows.
     */
    private void showPermissionDialog(final String message, final PermissionListener permissionListener, String...permissions) {
        if (activity == null) {
            return;
        }
        final String[] tempPermissions = permissions;

        MessageBox.with(activity)
                .setTitle(activity.getString(R.string.label_permission_setting))
                .setMessage(message, Gravity.START|Gravity.CENTER_VERTICAL)
                .setButtonType(BaseDialog.BTNType.OKCANCEL)
                .setNagativeButton(activity.getString(R.string.label_allow_next))
                .setOnDismissListener(which -> checkPermissionResult(permissionListener, tempPermissions, which))
                .show();
    }

	/**
	 * Posting to the UI thread lets this run from any thread; nothing is shown once the activity
	 * is finishing.
	 */
	private static void showToastOnUiThread(final Activity activity, final String message) {
		if (activity.isFinishing()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(activity, message, Toast.LENGTH_SHORT);
			}
		});
	}
	/**
	 * If a toast on the activity throws, it falls back to the application context.
	 */
	private static void showToast(final Activity activity, final String message, final int duration) {
		try {
			Toast.makeText(activity, message, duration).show();
		} catch (Exception e) {
			Toast.makeText(App.context(), message, duration).show();
		}
	}

	/**
	 * Only below Android M does this send anything. Below KitKat it rescans all external storage;
	 * from KitKat up to M it scans captureUri alone.
	 */
	public void addGalleryPicture() {
        try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				} else {
					final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(captureUri);
					activity.sendBroadcast(intent); //Android Os API version 4.4 or upper
				}
			}
      }
		  catch (Exception e) {
				e.printStackTrace();
		  }
	}

	public void clearFile() {
		orgFile = "";
		thumbFile = "";
	}

	/**
	 * Both captureUri's path and captureFilePath are tried, because on N and above captureUri
	 * comes from FileUtil.getUriFromFile and the raw path is kept only in captureFilePath.
	 */
	public void deleteCaptureFile() {
		if (captureUri != null) {
			final File delFile = new File(captureUri.getPath());
			if (delFile.exists()) {
				delFile.delete();
			}
			captureUri = null;
		}

		if (!captureFilePath.isEmpty()) {
			final File delFile2 = new File(captureFilePath);
			if (delFile2.exists()) {
				delFile2.delete();
			}
			captureFilePath = "";
		}
	}

	/**
	 * An empty thumbFile names no file, so nothing is removed. cropUri is cleared whether or not
	 * the delete succeeded.
	 */
	public void deleteCropFile() {
		if (this.thumbFile != null) {
			try {
				// thumbFile holds the full path used when saving and checking the thumbnail.
				boolean deleted = new File(this.thumbFile).delete();
				if (deleted) {
					Debug.trace("############ deleteCropFile success");
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		this.cropUri = null;
	}

	public void doTakeAlbum() {
		try {
			// READ_EXTERNAL_STORAGE is always requested, and WRITE_EXTERNAL_STORAGE is added on Q
			// and below. When any is missing, the box is shown and the method returns; a grant
			// calls it again and a denial does nothing.
			ArrayList<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE));
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (!Permissions.isGranted(activity, permissions.toArray(new String[0]))) {
				showPermissionDialog(activity.getString(R.string.msg_permission_storage), new PermissionListener() {
					@Override
					public void onPermissionGranted() {
						// 権限を得た場合に要求する
						doTakeAlbum();
					}

					@Override
					public void onPermissionDenied(List<String> deniedPermissions) {

					}
				}, permissions.toArray(new String[0]));
				return;
			}

			// Set before each external launch in this class: album, camera and crop.
			App.setNotCheckingPassword(true);

			final Intent intent = new Intent(Intent.ACTION_PICK);
			// Opens a picker limited to images; the chosen Uri comes back under
			// REQ_PICK_FROM_ALBUM.
			intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
			activity.startActivityForResult(intent, REQ_PICK_FROM_ALBUM);
		  }
		  catch (Exception e) {
				e.printStackTrace();
		  }
	}

public void doTakeCamera() {
	if (!this.hasCamera) {
       showToastOnUiThread(activity, activity.getString(R.string.label_not_supply_device));
       return;
    }
    try {
		ArrayList<String> permissions = new ArrayList<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA));
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			// Inserting at index 1 makes the request read READ, WRITE, CAMERA on Q and below.
			permissions.add(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (!Permissions.isGranted(activity, permissions.toArray(new String[0]))) {
			showPermissionDialog(activity.getString(R.string.msg_permission_camera), new PermissionListener() {
				@Override
				public void onPermissionGranted() {
					// 権限を得た場合に要求する
					doTakeCamera();
				}

				@Override
				public void onPermissionDenied(List<String> deniedPermissions) {

				}
			}, permissions.toArray(new String[0]));
			return;
		}

		App.setNotCheckingPassword(true);
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //android.media.action.IMAGE_CAPTURE
        // The output file is created first, and the camera writes into it through EXTRA_OUTPUT, so
        // orgFile already names the capture when the result returns.
        File file = FileUtil.createImageFile();
        Debug.trace("**** create new image file = " + file.getAbsolutePath());
        String FilePath = "";
        // On N and above the file is shared through FileUtil.getUriFromFile and its absolute path
        // is kept in captureFilePath. Below N a file Uri is used and captureFilePath stays
        // untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				this.captureUri = FileUtil.getUriFromFile(activity, file);
            FilePath = file.getAbsolutePath();
            captureFilePath = FilePath;
        }
        else {
            this.captureUri = Uri.fromFile(file);
            FilePath = this.captureUri.getPath();
        }
        orgFile = FilePath;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
		activity.startActivityForResult(intent, REQ_PICK_FROM_CAMERA);
	  }
	  catch (Exception e) {
		e.printStackTrace();
	  }
	}

	public void doTakeCrop() {
	    // Crops whatever getCaptureUri returns, which on N and above is rebuilt from
	    // captureFilePath.
	    Uri uri = getCaptureUri();
	    doTakeCrop(uri);
    }

	public void doTakeCrop(Uri captureUri) {
	    App.setNotCheckingPassword(true);
        Intent intent = new Intent(activity, CropImageViewerActivity.class);
        // Only force_aspect_ratio and the image Uri go to the crop screen; cropWidth, cropHeight,
        // aspectX and aspectY are not passed.
        intent.putExtra("force_aspect_ratio", 1);
        intent.setData(captureUri);
        activity.startActivityForResult(intent, 203);
    }

    public Uri getCaptureUri() {
        // Parsing a plain path gives a Uri whose getPath is that same path, so the file is rebuilt
        // and converted with FileUtil.getUriForFile. When captureFilePath is empty, as below N or
        // after setReqPickFromAlbum, the stored captureUri is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!captureFilePath.isEmpty()) {
                Uri uri = Uri.parse(captureFilePath);
                File file = new File(uri.getPath());
                Uri contentUri = FileUtil.getUriForFile(getCurrentActivity(), file);
                return contentUri;
            }
        }

        return this.captureUri;
    }

	public Activity getCurrentActivity() {
		return this.activity;
	}

	public String getOrgFile() {
		return orgFile;
	}

	public int getPrevRequestCode() {
		return prevRequestCode;
	}

	public String getThumbFile() {
		return thumbFile;
	}

	/**
	 * An album pick counts as empty when the result Intent or its data Uri is null.
	 */
	public boolean isEmptyAlbum(Intent data) {
	    if (data == null || data.getData() == null) {
	        return true;
	    }
	    return false;
    }
    /**
     * On N and above this checks only that captureFilePath is set, not that the file exists; below
     * N it requires captureUri and an existing file at its path.
     */
    public boolean isEmptyCaptureUri() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (captureFilePath == null || captureFilePath.isEmpty()) {
                return true;
            }
        } else if (captureUri == null || !FileUtil.isExists(captureUri.getPath())) {
            return true;
        }

        return false;
    }

	public boolean isEmptyCropImage(Intent data) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (captureFilePath == null && captureFilePath.isEmpty()) {
                return true;
            }
        }

		if (data == null) {
			return true;
		}

		// Returns true without saving when data, its extras, the "data" bitmap or thumbFile is
		// missing.
		Bundle extras = data.getExtras();
		if (extras == null) {
			return true;
        }

		//get the cropped bitmap
		Bitmap bm = extras.getParcelable("data");
		if (bm == null || TextUtils.isEmpty(this.thumbFile)) {
			return true;
        }

		// This has a side effect: the cropped bitmap is written to thumbFile, and the result is
		// true only if that file is still absent afterwards.
		ImageUtil.saveBitmapToFile(bm, thumbFile);

		return !FileUtil.isExists(thumbFile);
	}

	/**
	 * Replaces the Activity used for dialogs, permission checks, queries and launches.
	 */
	public void setCurrentActivity(Activity activity) {
		this.activity = activity;
	}

	public void setPrevRequestCode(int prevRequestCode) {
		this.prevRequestCode = prevRequestCode;
	}

	/**
	 * Clearing captureFilePath makes getCaptureUri return this album Uri. If the MediaStore DATA
	 * query yields a row, orgFile is read from it and the crop starts. Otherwise orgFile comes
	 * from FileUtil.getSmartFilePath and no crop starts. Exceptions are printed and the cursor is
	 * closed in finally.
	 */
	public void setReqPickFromAlbum(Context context, Uri data) {
		this.setPrevRequestCode(REQ_PICK_FROM_ALBUM);
		captureUri = data;
		captureFilePath = "";

		Cursor cursor = null;

		try {  // 실제 파일 경로를 얻는다.
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = getCurrentActivity().getContentResolver().query(captureUri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = 0;
				column_index = cursor.getColumnIndex(proj[0]);
				cursor.moveToFirst();
				orgFile = cursor.getString(column_index);
				doTakeCrop(data);
			}
			else {
				orgFile = FileUtil.getSmartFilePath(context, captureUri);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Resolves orgFile the same way but starts no crop. captureFilePath is left as it is, so on N
	 * and above getCaptureUri still returns an earlier camera path if one is set.
	 */
	public void setReqPickFromAlbumNoCrop(Context context, Uri data) {
		this.setPrevRequestCode(REQ_PICK_FROM_ALBUM);
		this.captureUri = data;

		Cursor cursor = null;

		try {  // 실제 파일 경로를 얻는다.
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = getCurrentActivity().getContentResolver().query(captureUri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = 0;
				column_index = cursor.getColumnIndex(proj[0]);
				orgFile = cursor.getString(column_index);
			}
			else {
				orgFile = FileUtil.getSmartFilePath(context, this.captureUri);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Records a camera result and requests a media scan through addGalleryPicture, which sends
	 * nothing on M and above.
	 */
	public void setReqPickFromCamera() {
		this.setPrevRequestCode(REQ_PICK_FROM_CAMERA);
		this.addGalleryPicture();
	}

	public void setThumbFile(String s) {
		this.thumbFile = s;
	}

	/**
	 * When b2c is true it shows pictures_list, otherwise org_pictures_list; the chosen row goes to
	 * onOrgPictureSelected.
	 */
	public void showOrgPictureListDialog(final boolean b2c, final Callbacks.Callback2 callback) {
		List<LBItem> items = new ArrayList<>();
		for (String itemData : getCurrentActivity().getResources()
				.getStringArray(b2c ? R.array.pictures_list : R.array.org_pictures_list)) {
			items.add(new LBItem(itemData));
		}
		ListBox.with(getCurrentActivity(), items)
				.setTitle(getCurrentActivity().getString(R.string.choice_works))
				.setOnItemClickListener((which, data) -> onOrgPictureSelected(b2c, callback, which, data))
				.show();
	}

	/**
	 * Unlike the org dialog, rows past 2 trigger no action here, yet itemCallback still receives
	 * every index.
	 */
	public void showPictureListDialog(final Callbacks.Callback1 itemCallback) {
		ListDlg.show(getCurrentActivity(), getCurrentActivity().getString(R.string.choice_works),
				listResId == -1 ? R.array.pictures_list : listResId);
		ListDlg.instance().setOnItemClickListener(new ListDlg.OnItemClickListener() {
			@Override
			public void onItemClick(int which) {
                if (which == PICTURE_LIST_ITEM_CAMERA) {
                    if (hasCamera) {
                        doTakeCamera();
                    } else {
				showToastOnUiThread(activity, activity.getString(R.string.label_not_supply_device));
                    }
                }
				else if (which == PICTURE_LIST_ITEM_ALBUM) {
                    doTakeAlbum();
                }
				else if (which == PICTURE_LIST_ITEM_DEL) {
					deleteCropFile();
					clearFile();
				}
				if (itemCallback != null) {
					itemCallback.onDone(which);
				}
			}
		});
	}

	/**
	 * Only the crop file is deleted; the capture file and stored paths stay, so deleteCaptureFile
	 * and clearFile must be called separately to remove them.
	 */
	public void uninit() {
		this.deleteCropFile();
	}
}
