/*
 * Static Android bitmap helpers that probe image and video sizes, decode files with power-of-two
 * subsampling and EXIF rotation, resize and re-encode to JPEG on disk or in memory, build image
 * and video thumbnails, shape bitmaps (blur, round, crop) and register files with the MediaStore.
 * Most file pipelines run the same way: probe the dimensions, pick a sample size through
 * calculateInSampleSize inside decodeBitmapFromFile, rotate with getRotateBitmap, scale with
 * createScaledBitmap, then compress as JPEG to a stream. The only shared state is the two
 * projection arrays and the two blur constants. Several methods recycle the bitmap they are given,
 * so callers must not reuse it.
 */
package net.brabevel.common.util.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import net.brabevel.common.util.Callbacks;
import net.brabevel.common.util.DeviceUtil;
import net.brabevel.common.util.FileUtil;
import net.brabevel.common.util.Utils;
import net.brabevel.oitalk.App;
import net.brabevel.oitalk.Config;
import net.brabevel.oitalk.Consts;
import net.brabevel.oitalk.R;
import net.brabevel.oitalk.media.MediaStoreUtil;

public class ImageUtil {
	/**
	 * Projection for the thumbnail query in getThumbnailPathForLocalFile, which reads the file
	 * path of the thumbnail row.
	 */
	public static String[]	thumbColumns	= {MediaStore.Video.Thumbnails.DATA};
	/**
	 * Projection for getFileId, which reads only the row id of a video.
	 */
	public static String[]	mediaColumns	= {MediaStore.Video.Media._ID};

	/**
	 * Builds a matrix that rotates by the given degrees. getRotateBitmap uses it with the EXIF
	 * angle (90, 180 or 270).
	 */
	private static Matrix createRotateMatrix(int angle) {
		Matrix matrix = new Matrix();
		matrix.setRotate(angle);
		return matrix;
	}

	/**
	 * Shrinks the bitmap to blurScale (40%) of its size and then blurs it with the RenderScript
	 * intrinsic at blurRadius, so the result is smaller than the input. For example, 1000x500
	 * becomes 400x200. The input is recycled on this path. At JELLY_BEAN and below, where the
	 * intrinsic blur is not used, the input comes back untouched and unrecycled.
	 */
	public static Bitmap blur(Context context, Bitmap bitmap) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			// Scaling down first makes the blur cheaper and widens its visible effect. Filtering
			// is off because the blur smooths the result anyway.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * blurScale), Math.round(bitmap.getHeight() * blurScale), false);
			Bitmap output = Bitmap.createBitmap(scaled);
			RenderScript rs = RenderScript.create(context);
			ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			// The scaled bitmap feeds the input allocation. The output allocation is backed by a
			// second bitmap, and the blurred pixels are copied back into that bitmap.
			Allocation tmpIn = Allocation.createFromBitmap(rs, scaled);
			Allocation tmpOut = Allocation.createFromBitmap(rs, output);
			intrinsicBlur.setRadius(blurRadius);
			intrinsicBlur.setInput(tmpIn);
			intrinsicBlur.forEach(tmpOut);
			tmpOut.copyTo(output);
			// The caller's bitmap is recycled here, so only the returned bitmap may be used
			// afterwards.
			bitmap.recycle();
			rs.destroy();
			return output;
		}
		return bitmap;
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions at or above the requested
	 * size, so the decoded image is never smaller than required. Example with a 4000x3000 source
	 * and a 1000x1000 request: h2=1500 and w2=2000. The loop passes at 1 and doubles to 2, then
	 * 1500/2=750 falls below 1000 and it stops, giving 2. It reads outWidth/outHeight from the
	 * options, so callers must fill those first.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int h = options.outHeight;
		int w = options.outWidth;
		// A source already within the requested bounds keeps sample size 1.
		if (h > reqHeight || w > reqWidth) {
			int h2 = h / 2;
			int w2 = w / 2;
			while (h2 / inSampleSize >= reqHeight && w2 / inSampleSize >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Creates a bitmap of the given size and config, filled with one solid colour.
	 * createVideoThumbnail uses it for its placeholder.
	 */
	public static Bitmap createBitmap(int w, int h, int color, Bitmap.Config config) {
		Bitmap output = Bitmap.createBitmap(w, h, config);
		Canvas c = new Canvas(output);
		Paint paint = new Paint();
		paint.setColor(color);
		c.drawRect(0, 0, w, h, paint);
		return output;
	}

	/**
	 * Builds "<name>_thumb.jpg" in targetDir, sized so the width becomes maxSize and the height
	 * follows the aspect ratio, capped at maxSize. An existing file with that name is reused as
	 * is. Returns the path, or "" if any step throws.
	 */
	public static String createThumbnail(String targetDir, String originalFilePath, int maxSize) {
		String thumbFileName = getFileName(originalFilePath) + "_thumb.jpg";
		String path = (Uri.fromFile(new File(targetDir, thumbFileName))).getPath();
		try {
			// Creates the target directory first so that writing the thumbnail does not fail for
			// lack of a folder.
			File nomediaFile = new File(targetDir);
			if (!nomediaFile.isDirectory()) {
				nomediaFile.mkdirs();
			}
			if (!FileUtil.isExists(path)) {
				int w = getBitmapOfWidth(originalFilePath);
				int h = getBitmapOfHeight(originalFilePath);
				Bitmap bitmap = decodeBitmapFromFile(originalFilePath, w, h, maxSize, maxSize);
				// Worked example: a 4000x3000 source with maxSize 200 gives scale 0.05 and
				// dstHeight 150, so resizeBitmapFromFile receives the bounds 200x150.
				float scale = (float) maxSize / w;
				int dstHeight = (int) (h * scale);
				resizeBitmapFromFile(originalFilePath, path, maxSize, dstHeight > maxSize ? maxSize : dstHeight);
			}
		} catch (Exception e) {
			path = "";
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Same as the single-size variant, except that the bounds go straight to resizeBitmapFromFile.
	 * That method fits only the longer side of the decoded image against its matching bound.
	 */
	public static String createThumbnail(String targetDir, String originalFile, int maxWidth, int maxHeight) {
		String thumbFileName = getFileName(originalFile) + "_thumb.jpg";
		String path = (Uri.fromFile(new File(targetDir, thumbFileName))).getPath();
		try {
			File nomediaFile = new File(targetDir);
			if (!nomediaFile.isDirectory()) {
				nomediaFile.mkdirs();
			}
			if (!FileUtil.isExists(path)) {
				resizeBitmapFromFile(originalFile, path, maxWidth, maxHeight);
			}
		} catch (Exception e) {
			path = "";
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Writes a JPEG thumbnail at quality 80 into targetDir under a name from
	 * FileUtil.getOutFileName. The result is at most maxWidth wide, and its height follows the
	 * aspect ratio. An image that already fits both bounds keeps its size. Returns the path, or ""
	 * on failure.
	 */
	public static String createThumbnailV2(String targetDir, String path, int maxWidth, int maxHeight) {
		try {

			File dir = new File(targetDir);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			int[] outSize;
			String output = FileUtil.getOutFileName(dir, getFileName(path) + "_thumb.jpg");
			String finalPath = Uri.withAppendedPath(Uri.fromFile(dir), output).getPath();
			if (!FileUtil.isExists(finalPath)) {
				// getBitmapOfSize reports the size as displayed: width and height are swapped for
				// 90 and 270 degree EXIF rotations, which matches the rotated bitmap returned by
				// decodeBitmapFromFile.
				outSize = ImageUtil.getBitmapOfSize(path);
				int neww, newh, scaledh;
				if (outSize[0] <= maxWidth && outSize[1] <= maxHeight) {
					neww = outSize[0];
					newh = outSize[1];
					scaledh = newh;
				} else {
					// Example: a 2000x4000 source with 400x400 bounds gives scale 0.2 and scaledh
					// 800. newh is capped to 400 and neww is 400, so decoding subsamples toward
					// 400x400 while the saved file is 400x800.
					float scale = ((float) maxWidth) / outSize[0];
					scaledh = (int) (outSize[1] * scale);
					// only the decode bound is capped; the scaled output keeps the aspect ratio
					newh = scaledh;
					if (newh > maxHeight) {
						newh = maxHeight;
					}
					neww = maxWidth;
				}
				Bitmap srcBitmap = ImageUtil.decodeBitmapFromFile(path, outSize[0], outSize[1], neww, newh);
				FileOutputStream out = null;
				try {
					Bitmap outputBitmap = Bitmap.createScaledBitmap(srcBitmap, neww, scaledh, true);
					out = new FileOutputStream(finalPath);
					outputBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				} catch (Exception e) {
					// a failed decode or write returns no thumbnail path
					e.printStackTrace();
					// A partly written file is deleted so that a later call does not find it and
					// return a broken thumbnail.
					if (FileUtil.isExists(finalPath)) {
						FileUtil.deleteFile(finalPath);
					}
					return "";
				} finally {
					if (out != null) {
						try {
							out.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return finalPath;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Grabs a representative frame of the video and saves it as "<name>.jpg" in the app's files
	 * directory, overwriting any earlier file. Returns its path. If no frame can be read, a solid
	 * placeholder sized like the video is saved instead. Returns "" when neither works.
	 */
	public static String createVideoThumbnail(Context context, String originalFile) {
		String targetDir = context.getFilesDir().getPath();
		Uri videoUri = Uri.parse(originalFile);
		String fileName = FileUtil.getFileName(originalFile) + ".jpg";
		Bitmap bitmap = getVideoFrame(context, videoUri);
		if (bitmap == null) {
			// The fallback reads the size through MediaStoreUtil, and a null result leaves no
			// bitmap, so "" is returned.
			int[] size = MediaStoreUtil.getVideoFrameSize(originalFile);
			if (size != null) {
				// Zero dimensions are replaced with Consts.VIDEO_MIN_RESOLUTION, because a bitmap
				// cannot be created with a zero width or height.
				if (size[0] == 0) {
					size[0] = Consts.VIDEO_MIN_RESOLUTION;
				}
				if (size[1] == 0) {
					size[1] = Consts.VIDEO_MIN_RESOLUTION;
				}
				// ARGB_4444 keeps the plain placeholder cheap in memory.
				bitmap = createBitmap(size[0], size[1], ContextCompat.getColor(context, R.color.bg_level9), Bitmap.Config.ARGB_4444);
			}
		}
		String path = "";
		if (bitmap != null) {
			path = (Uri.fromFile(new File(targetDir, fileName))).getPath();
			saveBitmapToFile(bitmap, path);
		}
		return path;
	}

	/**
	 * Returns a centred crop of at most cropWidth x cropHeight. Each side is clamped to the
	 * bitmap's own size, so a 400x800 bitmap cropped to 500x500 gives 400x500 starting at (0,150).
	 * A 1000x600 bitmap gives 500x500 starting at (250,50). Null gives null.
	 */
	public static Bitmap cropCenterBitmap(Bitmap bitmap, int cropWidth, int cropHeight) {
		if (bitmap == null) {
			return null;
		}

		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		// check if no cropping will be needed, return bitmap as is
		if (width < cropWidth && height < cropHeight) {
			return bitmap;
		}

		// crop bitmap at the center
		final int startx = width > cropWidth ? (width - cropWidth) / 2 : 0;
		final int starty = height > cropHeight ? (height - cropHeight) / 2 : 0;
		return Bitmap.createBitmap(bitmap, startx, starty, cropWidth > width ? width : cropWidth, cropHeight > height ? height : cropHeight);
	}

	/**
	 * Decodes at full resolution in RGB_565, which uses two bytes per pixel and has no alpha. No
	 * EXIF rotation is applied.
	 */
	public static Bitmap decodeBitmapFromFile(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// The bounds flag is set and then cleared before the decode, so decodeFile reads full
		// pixels.
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, options);
	}

	/**
	 * Decodes at full resolution (sample size 1) in the default config, then rotates the result
	 * upright from the EXIF tag. The source size arguments are stored in the options but do not
	 * change the sample size.
	 */
	public static Bitmap decodeBitmapFromFile(String file, int srcWidth, int srcHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.outWidth = srcWidth;
		options.outHeight = srcHeight;
		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file, options);
		int orientation = getExifOrientation(file);
		return getRotateBitmap(bitmap, orientation);
	}

	/**
	 * Decodes with a power-of-two sample size computed from the caller's source size and requested
	 * size, then rotates upright from EXIF. The caller supplies the source dimensions so the file
	 * is not probed twice. Wrong or zero values change only the sample size, not the decode
	 * itself.
	 */
	public static Bitmap decodeBitmapFromFile(String file, int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.outWidth = srcWidth;
		options.outHeight = srcHeight;
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file, options);
		int orientation = getExifOrientation(file);
		return getRotateBitmap(bitmap, orientation);
	}

	/**
	 * Base64 in NO_WRAP form, with no line breaks, both here and in endcodeImage. The two are
	 * inverses for any byte array.
	 */
	public static byte[] decodeImage(String content) {
		return Base64.decode(content, Base64.NO_WRAP); // base64 to byte[]
	}

	public static String endcodeImage(byte[] imageBytes) {
		return Base64.encodeToString(imageBytes, Base64.NO_WRAP); // byte[] to base64
	}

	/**
	 * Reads only the header, through inJustDecodeBounds, to get the stored height without
	 * allocating pixels. EXIF rotation is ignored, unlike getBitmapOfSize. Returns 0 if the decode
	 * throws.
	 */
	public static int getBitmapOfHeight(String file) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, options);
			return options.outHeight;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns {width, height} as the image is displayed, with the values swapped for a 90 or 270
	 * degree EXIF rotation. An empty path or any exception gives {0, 0}.
	 */
	public static int[] getBitmapOfSize(String file) {
		try {
			int[] out = new int[2];
			if (TextUtils.isEmpty(file)) {
				return out;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, options);
			int orientation = getExifOrientation(file);
			if (orientation == 90 || orientation == 270) {
				out[0] = options.outHeight;
				out[1] = options.outWidth;
			} else {
				out[0] = options.outWidth;
				out[1] = options.outHeight;
			}
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			return new int[2];
		}
	}

	/**
	 * Stored width from the header only. EXIF rotation is not applied, and the result is 0 if the
	 * decode throws.
	 */
	public static int getBitmapOfWidth(String file) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file, options);
			return options.outWidth;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Loads the image at the given path, resizes it to fit the device display size, compresses it
	 * as JPEG quality 100 in memory, and returns Base64 text. A missing file, or a resize that
	 * throws, gives "".
	 */
	public static String getEncodedImageString(Context context, String img) {
		String absFilePath = img.replace("file:///", "");
		if (!FileUtil.isExists(absFilePath)) {
			return "";
		}
		byte[] resizeData = null;
		ByteArrayOutputStream resized = null;
		try {
			int[] size = DeviceUtil.getDisplaySize(context);
			resized = new ByteArrayOutputStream();
			// Portrait and square images are fitted against the display height, and landscape ones
			// against the width; see resizeBitmapFromFile.
			resizeBitmapFromFile(absFilePath, size[0], size[1], resized);
			resizeData = resized.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				resized.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resizeData != null ? endcodeImage(resizeData) : "";
	}

	/**
	 * Returns the clockwise rotation in degrees (90, 180 or 270) from the EXIF orientation tag of
	 * an existing JPEG. Any other file type, a missing file, an undefined or mirrored orientation,
	 * or a read error gives 0.
	 */
	public static int getExifOrientation(String imageAbsFilePath) {
		if (TextUtils.isEmpty(imageAbsFilePath)) {
			return 0;
		}
		if (FileUtil.isJpeg(imageAbsFilePath) && FileUtil.isExists(imageAbsFilePath)) {
			try {
				String file = imageAbsFilePath.replace("file://", "");
				ExifInterface exif = new ExifInterface(file);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						return 90;
					case ExifInterface.ORIENTATION_ROTATE_180:
						return 180;
					case ExifInterface.ORIENTATION_ROTATE_270:
						return 270;
				}
			} catch (IOException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Returns the MediaStore _ID of the first row for the given video Uri, or 0 when the query has
	 * no rows. The id is read as an int and widened to long.
	 */
	public static long getFileId(Activity activity, Uri videoUri) {
		long id = 0;
		Cursor videoCursor = activity.getContentResolver().query(videoUri, mediaColumns, null, null, null);
		try {
			if (videoCursor.moveToFirst()) {
				int columnIndex = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				id = videoCursor.getInt(columnIndex);
			}
		} finally {
			videoCursor.close();
		}
		return id;
	}

	/**
	 * Takes the last path segment after "/", passes it through FileUtil.sanitizeFilename, and then
	 * drops everything from the last dot on. For example, "dir/photo.v2.jpg" becomes "photo.v2"
	 * after sanitizing. Returns "" if anything throws, such as a null path.
	 */
	public static String getFileName(String path) {
		try {
			String baseFilename = FileUtil.sanitizeFilename(path.substring(path.lastIndexOf("/") + 1, path.length()));
			int index = baseFilename.lastIndexOf(".");
			if (index != -1) {
				baseFilename = baseFilename.substring(0, index);
			}
			return baseFilename;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Creates no context. It initialises the default EGL display, lists every config, and returns
	 * the largest EGL_MAX_PBUFFER_WIDTH among them, or 0 if there are no configs. The display is
	 * terminated before returning.
	 */
	public static int getMaximumTextureSize() {
		final EGL10 egl = (EGL10) EGLContext.getEGL();
		final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// Initialise
		int[] version = new int[2];
		egl.eglInitialize(display, version);
		// Query total number of configurations
		int[] totalConfigurations = new int[1];
		// The first call passes a null array only to learn the number of configs, so the second
		// call can size its array.
		egl.eglGetConfigs(display, null, 0, totalConfigurations);
		// Query actual list configurations
		EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
		egl.eglGetConfigs(display, configurationsList, configurationsList.length, totalConfigurations);
		int[] textureSize = new int[1];
		int maximumTextureSizes = 0;
		for (int i = 0; i < totalConfigurations[0]; i++) {
			// Query attribute
			egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
			if (maximumTextureSizes < textureSize[0]) {
				maximumTextureSizes = textureSize[0];
			}
		}
		// Release
		egl.eglTerminate(display);
		return maximumTextureSizes;
	}

	/**
	 * Builds decode options preset with the given size. Because the requested size equals the
	 * source size, calculateInSampleSize never enters its loop and the sample size is always 1.
	 */
	public static BitmapFactory.Options getOptions(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.outWidth = width;
		options.outHeight = height;
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return options;
	}

	/**
	 * Returns the DATA file path from the first row of a content query. If the resolver gives a
	 * null cursor, the Uri's own path is returned. Any exception, such as a missing column or an
	 * empty result, gives "".
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.Images.Media.DATA};
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(columnIndex);
			} else {
				String path = contentUri.getPath();
				return path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * Scales down so the longer side equals newsize, keeping the aspect ratio. A square goes
	 * through the height branch. For example, (1200, 800, 600) gives (600, 400). If newsize is not
	 * smaller than the longer side, the size is returned unchanged, so this never enlarges.
	 */
	public static Point getResizeImage(int w, int h, int newsize) {
		Point p = new Point(w, h);
		if (w > h) {
			if (newsize < w) {
				float scale = ((float) newsize) / w;
				p.y = (int) (h * scale);
				p.x = newsize;
			}
		} else {
			if (newsize < h) {
				float scale = ((float) newsize) / h;
				p.x = (int) (w * scale);
				p.y = newsize;
			}
		}
		return p;
	}

	/**
	 * Rotates clockwise by orientation degrees. When a rotation happens, the source bitmap is
	 * recycled and the caller must use only the returned bitmap. An orientation of 0 or less
	 * returns the same object, and null gives null.
	 */
	public static Bitmap getRotateBitmap(Bitmap srcBitmap, int orientation) {
		if (srcBitmap == null) {
			return null;
		}
		if (orientation > 0) {
			Bitmap newBitmap;
			Matrix matrix = createRotateMatrix(orientation);
			newBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
			srcBitmap.recycle();
			srcBitmap = newBitmap;
		}
		return srcBitmap;
	}

	/**
	 * Paints a grey oval over the full bitmap bounds, then draws the bitmap with SRC_IN so that
	 * only pixels inside the oval remain. The result is a circle for square input and an ellipse
	 * otherwise. The output is ARGB_8888 so that the transparent corners keep their alpha. The
	 * input is recycled.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.GRAY);
		canvas.drawOval(rectF, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		bitmap.recycle();
		return output;
	}

	/**
	 * Wraps the decoded resource in the image loader's RoundedDrawable with corner radius 100 and
	 * no margin.
	 */
	public static Drawable getRoundedDrawable(Context context, int resource) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
		return new RoundedBitmapDisplayer.RoundedDrawable(bitmap, 100, 0);
	}

	public static Drawable getRoundedDrawable(Context context, int resource, int radius) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
		return new RoundedBitmapDisplayer.RoundedDrawable(bitmap, radius, 0);
	}

	/**
	 * For images larger than 800 on either side, shrinks the width by the fraction dimming and
	 * scales the height to keep the ratio. For example, 2000x1000 with 0.25 gives 1500x750. Images
	 * within 800x800, and dimming outside (0, 1], return the displayed size unchanged.
	 */
	public static int[] getScaleSizeByWeight(Context context, String imageAbsolutePath, float dimming) {
		int[] size = getBitmapOfSize(imageAbsolutePath);
		if (size[0] <= 800 && size[1] <= 800) {
			return size;
		}
		if (dimming <= 0 || dimming > 1) {
			return size;
		}
		float newPhotoWidth = size[0] * (1 - dimming);
		float newPhotoHeight;
		newPhotoHeight = size[1] * newPhotoWidth / size[0];
		size[0] = (int) newPhotoWidth;
		size[1] = (int) newPhotoHeight;
		return size;
	}

	/**
	 * Scales so the longer displayed side equals newWidth, either enlarging or shrinking, with
	 * squares treated as portrait. For example, 3000x2000 with 1500 gives 1500x1000. The array
	 * from getBitmapOfSize is reused as the result.
	 */
	public static int[] getScaleSizeByWidth(Context context, String imageAbsolutePARtnull, int newWidth) {
		int w, h;
		int[] outSize = getBitmapOfSize(imageAbsolutePARtnull);
		w = outSize[0];
		h = outSize[1];
		if (w > h) {
			float scale = ((float) newWidth) / w;
			h = (int) (h * scale);
			w = newWidth;
		} else {
			float scale = ((float) newWidth) / h;
			w = (int) (w * scale);
			h = newWidth;
		}
		outSize[0] = w;
		outSize[1] = h;
		return outSize;
	}

	/**
	 * Scales to the exact size and recycles the source unless createScaledBitmap returned that
	 * same object, which it may do when the size is already right.
	 */
	public static Bitmap getScaledBitmap(Bitmap srcBitmap, int width, int height) {
		Bitmap newBitmap = Bitmap.createScaledBitmap(srcBitmap, width, height, true);
		if (srcBitmap != null && newBitmap != srcBitmap) {
			srcBitmap.recycle();
		}
		return newBitmap;
	}

	/**
	 * Asks MediaStore for the video's micro thumbnail (the returned bitmap is discarded) so that a
	 * thumbnail row can exist, then queries the thumbnails table by VIDEO_ID for its file path.
	 * Returns null when no row is found.
	 */
	public static String getThumbnailPathForLocalFile(Activity activity, Uri fileUri) {
		long fileId = getFileId(activity, fileUri);
		MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), fileId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		Cursor thumbCursor = activity.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + " = " + fileId, null, null);
		try {
			if (thumbCursor.moveToFirst()) {
				return thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
			}
		} finally {
			thumbCursor.close();
		}
		return null;
	}

	/**
	 * Returns the duration metadata in milliseconds as an int, or 0 when the value is empty or the
	 * source cannot be read. The retriever is always released.
	 */
	public static int getVideoDuration(String videoAbsFilePath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		int duration = 0;
		try {
			retriever.setDataSource(videoAbsFilePath);
			String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (!TextUtils.isEmpty(value)) {
				return Integer.valueOf(value);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { retriever.release(); } catch (IOException ignored) { } // throws IOException from API 29 on
		}
		return duration;
	}

	/**
	 * getFrameAtTime with a negative time lets the retriever return any frame it considers
	 * representative. Returns null when the Uri cannot be opened or no frame is produced.
	 */
	public static Bitmap getVideoFrame(Context context, Uri videoUri) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(context, videoUri);
			return retriever.getFrameAtTime(-1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				try { retriever.release(); } catch (IOException ignored) { } // throws IOException from API 29 on
			} catch (RuntimeException ex) {
				// ignore failures while cleaning up
			}
		}
		return null;
	}

	/**
	 * Reads the video width and height from metadata and swaps them for a 90 or 270 rotation, so
	 * the result is the displayed size. For example, 1920x1080 with rotation 90 gives {1080,
	 * 1920}. Missing width or height metadata, or any failure, gives {0, 0}.
	 */
	public static int[] getVideoFrameSize(String videoAbsFilePath) {
		int[] size = {0, 0};
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoAbsFilePath);
			String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			if (w == null || h == null) {
				return size;
			}
			size[0] = !Utils.isEmpty(w) ? Integer.valueOf(w) : 0;
			size[1] = !Utils.isEmpty(h) ? Integer.valueOf(h) : 0;
			String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			int rotation = !Utils.isEmpty(r) ? Integer.valueOf(r) : 0;
			if (rotation == 90 || rotation == 270) {
				int temp = size[0];
				size[0] = size[1];
				size[1] = temp;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { retriever.release(); } catch (IOException ignored) { } // throws IOException from API 29 on
		}
		return size;
	}

	/**
	 * Re-encodes a still image as JPEG in targetDir, fitted so the longer side matches its bound:
	 * landscape against maxWidth, otherwise against maxHeight. For example, 4000x3000 with
	 * 1280x1280 becomes 1280x960. Quality steps down until the file is at most 1 MiB. GIFs are
	 * returned as is, and "" means the decode or another step failed.
	 */
	public static String reduceSizeOfImage(String targetDir, String path, int maxWidth, int maxHeight) {
		try {
			int[] outSize = ImageUtil.getBitmapOfSize(path);
			int neww, newh;
			boolean isGif = FileUtil.isGifFile(path);
			if (isGif) {
				// GIFs are returned before any decoding, because re-encoding them as JPEG would
				// lose the animation.
				return path;
			}
			if (outSize[0] <= maxWidth && outSize[1] <= maxHeight) {
				neww = outSize[0];
				newh = outSize[1];
			} else {
				float scale;
				if (outSize[0] > outSize[1]) {
					scale = ((float) maxWidth) / outSize[0];
					newh = (int) (outSize[1] * scale);
					neww = maxWidth;
				} else {
					scale = ((float) maxHeight) / outSize[1];
					neww = (int) (outSize[0] * scale);
					newh = maxHeight;
				}
			}
			File dir = new File(targetDir);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			String output = FileUtil.getOutFileName(dir, FileUtil.getFileName(path) + (isGif ? ".gif" : ".jpg"));
			String outPath = Uri.withAppendedPath(Uri.fromFile(dir), output).getPath();
			// An old file at the chosen path is removed so that the size check measures only this
			// write.
			if (FileUtil.isExists(outPath)) {
				FileUtil.deleteFile(outPath);
			}
			Bitmap srcBitmap = ImageUtil.decodeBitmapFromFile(path, outSize[0], outSize[1], neww, newh);
			if (srcBitmap != null) {
				Bitmap outputBitmap = Bitmap.createScaledBitmap(srcBitmap, neww, newh, true);
				int quality = 85;
				do {
					FileOutputStream out = null;
					// Quality is lowered before each write, so the first attempt uses 80, then 75,
					// 70 and so on. Each pass rewrites the whole file.
					quality -= 5;
					try {
						out = new FileOutputStream(outPath);
						outputBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							out.flush();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						try {
							out.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				} while (FileUtil.getFileSize(outPath) > 1024 * 1024);
				// the scaled bitmap may be the source itself, so recycle only after the last pass
				srcBitmap.recycle();
				return outPath;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Uses the app's temporary directory, through the empty targetDir that the next overload
	 * replaces with Config.getTempDirPath().
	 */
	public static void reduceSizeOfImage(String path, int maxWidth, int maxHeight, Callbacks.Callback2 callback2) {
		reduceSizeOfImage("", path, maxWidth, maxHeight, callback2);
	}

	/**
	 * Asynchronous-style twin of the String-returning variant; it reports its result through the
	 * callback instead. The calls are onDone(0, path) for a GIF left as is, onDone(0, outPath)
	 * after writing, onDone(0, null) when decoding yields no bitmap, and onDone(-1, "") on an
	 * exception. The output name comes from this class's getFileName.
	 */
	public static void reduceSizeOfImage(String targetDir, String path, int maxWidth, int maxHeight, Callbacks.Callback2 callback) {
		try {
			if (TextUtils.isEmpty(targetDir)) {
				targetDir = Config.getTempDirPath();
			}
			int quality = 85;
			int neww, newh;
			int[] outSize = ImageUtil.getBitmapOfSize(path);
			boolean isGif = FileUtil.isGifFile(path);
			if (isGif) {
				if (callback != null) {
					callback.onDone(0, path);
				}
				return;
			}
			if (outSize[0] <= maxWidth && outSize[1] <= maxHeight) {
				neww = outSize[0];
				newh = outSize[1];
			} else {
				float scale;
				if (outSize[0] > outSize[1]) {
					scale = ((float) maxWidth) / outSize[0];
					newh = (int) (outSize[1] * scale);
					neww = maxWidth;
				} else {
					scale = ((float) maxHeight) / outSize[1];
					neww = (int) (outSize[0] * scale);
					newh = maxHeight;
				}
			}
			File dir = new File(targetDir);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			String output = FileUtil.getOutFileName(dir, getFileName(path) + (isGif ? ".gif" : ".jpg"));
			String outPath = Uri.withAppendedPath(Uri.fromFile(dir), output).getPath();
			if (FileUtil.isExists(outPath)) {
				FileUtil.deleteFile(outPath);
			}
			Bitmap srcBitmap = ImageUtil.decodeBitmapFromFile(path, outSize[0], outSize[1], neww, newh);
			if (srcBitmap != null) {
				Bitmap outputBitmap = Bitmap.createScaledBitmap(srcBitmap, neww, newh, true);
				do {
					// The first pass compresses at 80, and each retry is 5 lower, until the file
					// is no larger than 1 MiB.
					quality -= 5;
					FileOutputStream out = null;
					try {
						out = new FileOutputStream(outPath);
						outputBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
					} catch (Exception e) {
						// ignored; the size check below decides whether to retry
					} finally {
						try {
							out.flush();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						try {
							out.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				} while (FileUtil.getFileSize(outPath) > 1024 * 1024);
				if (callback != null) {
					callback.onDone(0, outPath);
				}
			} else {
				if (callback != null) {
					callback.onDone(0, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onDone(-1, "");
			}
		}
	}

	/**
	 * From SDK 19, a MediaStore row is inserted directly. Images go under Pictures/OiTalk from Q on, audio
	 * into the audio table, and anything else is treated as video. The Images column names used
	 * for audio are shared MediaColumns names. IS_PENDING 0 makes the entry visible at once. Older
	 * versions broadcast a media-mounted intent to trigger a rescan. All errors are swallowed.
	 */
	public static void refreshGallery(String absFilePath, String name) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				ContentValues values = new ContentValues();
				ContentResolver resolver = App.context().getContentResolver();
				if (FileUtil.isImageFile(name)) {
					values.put(MediaStore.Images.Media.DATA, absFilePath);
					values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "OiTalk");
					}
					values.put("format", 12289);
					values.put(MediaStore.Images.Media.MIME_TYPE, FileUtil.getMimeTypeFromExtension(name));
					values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
					try {
						values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
						values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						values.put(MediaStore.Images.Media.IS_PENDING, 0);
					}
					resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				} else if (FileUtil.isAudioFile(name)) {
					values.put(MediaStore.Images.Media.MIME_TYPE, FileUtil.getMimeTypeFromExtension(name));
					values.put(MediaStore.Images.Media.DATA, absFilePath);
					values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						values.put(MediaStore.Images.Media.IS_PENDING, 0);
					}
					resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				} else {
					values.put(MediaStore.Images.Media.MIME_TYPE, FileUtil.getMimeTypeFromExtension(name));
					values.put(MediaStore.Video.Media.DATA, absFilePath);
					values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + "video");
					}
					values.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
					try {
						values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
						values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						values.put(MediaStore.Video.Media.IS_PENDING, 0);
					}
					resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				}
			} else {
				App.context().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Consts.getExternalStorageDirectory())));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With fixedSize false, this defers to resizeBitmap, which always fits the longer side to
	 * maxSize. With fixedSize true, it only enlarges. For example, 300x200 with 600 gives 600x400,
	 * while an image whose longer side already reaches maxSize is scaled to its own size.
	 */
	public static Bitmap resize(Bitmap srcBitmap, int maxSize, boolean fixedSize) {
		if (!fixedSize) {
			return resizeBitmap(srcBitmap, maxSize);
		}
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		if (w > h) {
			if (maxSize > w) {
				float scale = ((float) maxSize) / w;
				h = (int) (h * scale);
				w = maxSize;
			}
		} else {
			if (maxSize > h) {
				float scale = ((float) maxSize) / h;
				w = (int) (w * scale);
				h = maxSize;
			}
		}
		return Bitmap.createScaledBitmap(srcBitmap, w, h, true);
	}

	/**
	 * Always scales so the longer side equals newSize, up or down, with squares handled by the
	 * height branch. For example, 800x600 with 400 gives 400x300. Null gives null.
	 */
	public static Bitmap resizeBitmap(Bitmap srcBitmap, int newSize) {
		if (srcBitmap == null) return null;
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		if (w > h) {
			float scale = ((float) newSize) / w;
			h = (int) (h * scale);
			w = newSize;
		} else {
			float scale = ((float) newSize) / h;
			w = (int) (w * scale);
			h = newSize;
		}
		return Bitmap.createScaledBitmap(srcBitmap, w, h, true);
	}

	/**
	 * Decodes with subsampling and EXIF rotation, fits a landscape image to maxWidth or a portrait
	 * or square one to maxHeight, and writes JPEG at quality 100 into the given in-memory stream.
	 * The other bound is not checked. Compression errors leave the stream as it is.
	 */
	public static void resizeBitmapFromFile(String originalFilePath, int maxWidth, int maxHeight, ByteArrayOutputStream out) {
		int w = getBitmapOfWidth(originalFilePath);
		int h = getBitmapOfHeight(originalFilePath);
		Bitmap bitmap = decodeBitmapFromFile(originalFilePath, w, h, maxWidth, maxHeight);
		// The fit is computed from the decoded bitmap, which is already subsampled and rotated,
		// not from the header size.
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		int neww, newh;
		if (w > h) {
			if (w > maxWidth) {
				float scale = ((float) maxWidth) / w;
				newh = (int) (h * scale);
				neww = maxWidth;
			} else {
				neww = w;
				newh = h;
			}
		} else {
			if (h > maxHeight) {
				float scale = ((float) maxHeight) / h;
				neww = (int) (w * scale);
				newh = maxHeight;
			} else {
				neww = w;
				newh = h;
			}
		}
		try {
			Bitmap outputBitmap = Bitmap.createScaledBitmap(bitmap, neww, newh, true);
			outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			// compression failures are ignored
		}
	}

	/**
	 * Same fitting as the stream variant. Example: 3000x2000 with bounds 1080x1920 keeps sample
	 * size 1, because 1000 is below 1920, and is scaled to 1080x720 before being written as JPEG
	 * 100 to destFilePath.
	 */
	public static void resizeBitmapFromFile(String srcFilePath, String destFilePath, int maxWidth, int maxHeight) {
		int w = getBitmapOfWidth(srcFilePath);
		int h = getBitmapOfHeight(srcFilePath);
		Bitmap bitmap = decodeBitmapFromFile(srcFilePath, w, h, maxWidth, maxHeight);
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		int neww, newh;
		if (w > h) {
			if (w > maxWidth) {
				float scale = ((float) maxWidth) / w;
				newh = (int) (h * scale);
				neww = maxWidth;
			} else {
				neww = w;
				newh = h;
			}
		} else {
			if (h > maxHeight) {
				float scale = ((float) maxHeight) / h;
				neww = (int) (w * scale);
				newh = maxHeight;
			} else {
				neww = w;
				newh = h;
			}
		}
		FileOutputStream out = null;
		try {
			Bitmap outputBitmap = Bitmap.createScaledBitmap(bitmap, neww, newh, true);
			out = new FileOutputStream(destFilePath);
			outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
		} finally {
			try {
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scales to exactly maxWidth x maxHeight, stretching if the aspect ratios differ, and writes
	 * JPEG at quality 80. Subsampling during the decode uses the same bounds.
	 */
	public static void resizeBitmapFromFileV2(String srcFilePath, String destFilePath, int maxWidth, int maxHeight) {
		int w = getBitmapOfWidth(srcFilePath);
		int h = getBitmapOfHeight(srcFilePath);
		Bitmap srcBitmap = decodeBitmapFromFile(srcFilePath, w, h, maxWidth, maxHeight);
		FileOutputStream out = null;
		try {
			Bitmap outputBitmap = Bitmap.createScaledBitmap(srcBitmap, maxWidth, maxHeight, true);
			out = new FileOutputStream(destFilePath);
			outputBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
		} finally {
			try {
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stretches to a newSize x newSize square with no cropping. Null gives null.
	 */
	public static Bitmap resizeSquare(Bitmap srcBitmap, int newSize) {
		if (srcBitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(srcBitmap, newSize, newSize, true);
	}

	/**
	 * Writes the bitmap as JPEG at quality 100, replacing any file at the path. A null bitmap does
	 * nothing, and write errors are only printed.
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String filePath) {
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Chooses the scale from whichever side is further from its target, then sets the bounds in
	 * place and returns the same drawable. For example, an intrinsic size of 100x50 with a 200x200
	 * target gives differences of 100 and 150, so the scale is 200/50=4 and the bounds are
	 * 400x200.
	 */
	public static Drawable scaleDrawable(Drawable drawable, int width, int height) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		float scale = Math.abs(w - width) - Math.abs(h - height) > 0 ? (float) width / w : (float) height / h;
		// The compound assignment truncates the scaled float back to int.
		w *= scale;
		h *= scale;
		drawable.setBounds(new Rect(0, 0, w, h));
		return drawable;
	}

	/**
	 * Fraction of the original size that blur works at, before applying the blur.
	 */
	private static final float blurScale = 0.4f;
	/**
	 * Blur radius in pixels of the scaled-down bitmap.
	 */
	private static final float blurRadius = 7.5f;
}
