/*
 * Loads, copies, reshapes and re-encodes image files and bitmaps. Most helpers are static and
 * independent. The resize path in imageSizeChange reads the file's bounds, decodes with a sample
 * size picked from a quality level, and can turn the result by its EXIF orientation through
 * exifOrientationToDegrees and rotate. It then re-encodes the bitmap and can write the bytes back
 * over the source file. Only the getImageFile methods use the instance's Context, to query the
 * media store.
 */
package net.brabevel.common.util.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageHelper {
	
	public static final String IMAGE_UNSPECIFIED = "image/*"; //$NON-NLS-1$
	/**
	 * Format selectors for imageSizeChange; any other value makes it pick the format from the file
	 * extension.
	 */
	public static final int IMAGE_JPEG = 1;
	public static final int IMAGE_PNG = 2;
	/**
	 * Levels 1 to 7 multiply BASE_WIDTH and BASE_HEIGHT to give the target box, so level 3 means
	 * 1200 x 900; imageSizeChange clamps values outside this range.
	 */
	public static final int LOW_QUALITY = 1;			// 저화질 - 400 x 300
	public static final int LOW_MIDDLE_QUALITY = 2;		// 중저화질 - 800 x 600 
	public static final int MIDDLE_QUALITY = 3;			// 중화질 - 1200 x 900
	public static final int MIDDLE_HIGH_QUALITY = 4;	// 중고화질 - 1600 x 1200
	public static final int HIGH_QUALITY = 5;			// 고화질 - 2000 x 1500
	public static final int HIGH_ULTRA_QUALITY = 6;		// 초고화질1 - 2400 x 1800
	public static final int ULTRA_QUALITY = 7;			// 초고화질2 - 2800 x 2100
	
	private static final String LOG_TAG = "ImageHelper";
	private static final int BASE_WIDTH = 400;			// 기본 기준 가로사이즈
	private static final int BASE_HEIGHT = 300;			// 기본 기준 세로사이즈
	/**
	 * Multiplied by the quality level to give the JPEG quality after downsampling, so level 5
	 * saves at 50.
	 */
	private static final int QUALITY_STEP = 10;			// 화질단계 레벨
	
	private Context context;
	
	public ImageHelper(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * The source stream is closed in finally even when copying throws; any exception, including a
	 * missing source, yields false.
	 */
	public static boolean copyFile(File source, File file) {
		InputStream in;
		boolean result = false;
		
		try {
			in = new FileInputStream(source);
			try {
				result = copyToFile(in, file);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// 실패 시 false 반환
		}
		
		return result;
	}
	
	/**
	 * Copies in 4 KB chunks until read returns -1, creating or truncating the target; the input
	 * stream stays open for the caller, while the output is closed even on failure.
	 */
	public static boolean copyToFile(InputStream is, File file) {
		OutputStream out;
		
		try {
			out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[1024 * 4];
				int len;
				while ((len = is.read(buf)) >= 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Only the three rotation tags map to angles; flips, normal and unknown values give 0, which
	 * rotate treats as no change.
	 */
	public static int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		
		return 0;
	}
	
	/**
	 * With inSampleSize fixed at 1 the second decode yields the full-size image; the bounds-only
	 * pass before it reads just the dimensions. Returns null for a null file or a failed decode.
	 */
	public static Bitmap getBitmap(File file) {
		Bitmap destBm = null;
		
		if (file == null)
			return null;
		
		try {
			String orgPath = file.getAbsolutePath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(orgPath, options);
			
			int inSampleSize = 1;
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;
			destBm = BitmapFactory.decodeFile(orgPath, options);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return destBm;
	}
	
	/**
	 * Paints an opaque rounded rectangle as a mask, then draws the source with SRC_IN so only
	 * pixels inside the shape survive and the corners turn transparent; pixels is the corner
	 * radius.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		final int color = Color.rgb(66, 66, 66);
		final Paint paint = new Paint();
		
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		return output;
	}
	
	/**
	 * A square rectangle over the lower half hides the rounding there, so only the top two corners
	 * are rounded, with radius pixels plus 15.
	 */
	public static Bitmap getTopRoundedCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		final int color = Color.rgb(66, 66, 66);
		final Paint paint = new Paint();
		
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final Rect hwRect = new Rect(0, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels + 15;
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		canvas.drawRect(hwRect, paint);
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		return output;
	}
	
	/**
	 * <p>
	 * 이미지 사이즈 변경
	 * <p>
	 * 
	 * @param file image file (이미지 파일이 포함된 File 클래스)
	 * @param qualityType 이미지 화질 (1 ~ 7)
	 * @param imageType (IMAGE_JPEG : 1, IMAGE_PNG : 2)
	 * @param scaleType (EXIF 정보에 따라 이미지 회전)
	 * @param overwrite 이미지 오버라이딩 확인
	 * @return {@link Bitmap}
	 */
	public static Bitmap imageSizeChange(File file, int qualityType, int imageType, boolean scaleType, boolean overwrite) {
		Bitmap destBm = null;
		int inSampleSize = 1;
		
		if (file == null)
			return null;

		// 최상급 타입 구분
		if (qualityType < LOW_QUALITY)
			qualityType = LOW_QUALITY;		// 최저화질
		else if (qualityType > ULTRA_QUALITY)
			qualityType = ULTRA_QUALITY;	// 최고화질 (초고화질2 적용)
		
		int width = qualityType * BASE_WIDTH;
		int height = qualityType * BASE_HEIGHT;
		
		try {
			String orgPath = file.getAbsolutePath();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(orgPath, options);

			// 원본 사이즈 추출
			int maxWidth = options.outWidth;
			int maxHeight = options.outHeight;

			// 사이즈 변경 (width, height는 변경하고자 하는 사이즈)
			if (maxWidth > width || maxHeight > height) {
				int widthInSampleSize = maxWidth / width;
				int heightInSampleSize = maxHeight / height;
				inSampleSize = Math.max(1, Math.min(widthInSampleSize, heightInSampleSize)); // sampleSize는 int형
			}
			
			// Must be reset, or the second decode would return only bounds and no bitmap.
			options.inJustDecodeBounds = false;
			options.inSampleSize = inSampleSize;
			destBm = BitmapFactory.decodeFile(orgPath, options);
			
			// 이미지 회전
			if (scaleType) {
				ExifInterface exif = new ExifInterface(orgPath);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				destBm = rotate(destBm, exifOrientationToDegrees(orientation));
			}
			
			File overFile = new File(orgPath);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			
			if (imageType == IMAGE_PNG) {
				destBm.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
				
			} else 	if (imageType == IMAGE_JPEG) {
				// 이미지 리사이즈시, 100%가 아닌 화질 단계에 따른 quality로 변환
				int exportQuality = 100;
				// Unsampled images keep quality 100; sampled ones drop to level times 10, for
				// example 30 at level 3.
				if ( inSampleSize != 1 )
					exportQuality = qualityType * QUALITY_STEP; 
				destBm.compress(Bitmap.CompressFormat.JPEG, exportQuality, byteArrayOutputStream);
					
			} else {
				// Takes the text after the last dot, upper-cased, so photo.jpg and PHOTO.JPEG both
				// select JPEG.
				String str = orgPath.substring(orgPath.lastIndexOf(".") + 1, orgPath.length());
				str = str.toUpperCase();
				
				if (str.equals("JPG") || str.equals("JPEG")) {
					int exportQuality = 100;
					if ( inSampleSize != 1 )
						exportQuality = qualityType * QUALITY_STEP; 
					destBm.compress(Bitmap.CompressFormat.JPEG, exportQuality, byteArrayOutputStream);
					
				} else if (str.equals("PNG")) {
					destBm.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
					
				} else {
					// 지원하지 않는 파일 형식
					return null;
				}
			}

			// 이미지 파일 덮어쓰기
			if (overwrite) {
				// The FileOutputStream truncates the existing file before the encoded bytes
				// replace it; without overwrite the bytes are dropped and only the bitmap is
				// returned.
				overFile.createNewFile();
				
				byte[] bitmapdata = byteArrayOutputStream.toByteArray();
				FileOutputStream fileOutputStream = new FileOutputStream(overFile);
				try {
					fileOutputStream.write(bitmapdata);
					fileOutputStream.flush();
				} finally {
					fileOutputStream.close();
				}
			}
			
		} catch (Exception e) {
			// Any failure, including an undecodable file reaching compress as null, returns null
			// instead of a partial result.
			e.printStackTrace();
			return null;
		}
		
		return destBm;
	}
	
	/**
	 * Rotates about the centre with filtering and recycles the input when a new bitmap is made, so
	 * callers must use only the returned one; zero degrees, null or out of memory return the input
	 * as is.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
	    if ( degrees != 0 && b != null ) {
	        Matrix m = new Matrix();
	        m.setRotate(degrees, (float) b.getWidth() / 2, 
	                             (float) b.getHeight() / 2);
	        try {
	            Bitmap b2 = Bitmap.createBitmap(
	                b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	            if ( b != b2 ) {
	                b.recycle();
	                b = b2;
	            }
	        } catch ( OutOfMemoryError ex ) {
	            // We have no memory to rotate. Return the original bitmap.
	        }
	    }
	    
	    return b;
	}
	
	/**
	 * <p>
	 * 이미지 파일 로드 (MediaStore: Images.Media.EXTERNAL_CONTENT_URI)
	 * <p>
	 * 
	 * @param uri
	 * @return File 이미지 파일
	 */
	public File getImageFile(Uri uri) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor mCursor = null;
		
		// A null uri falls back to all external images; sorting by modification date descending
		// puts the most recently modified first.
		if (uri == null)
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
		mCursor = context.getContentResolver().query(uri,
				projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		
		if (mCursor == null || mCursor.getCount() < 1) {
			if (mCursor != null)
				mCursor.close();
			return null;
		} else {
			int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			mCursor.moveToFirst();
			
			// Only the first row is read; its DATA path becomes the File without any existence
			// check.
			path = mCursor.getString(column_index);
			
			mCursor.close();
			
			return new File(path);
		}
	}
	
	/**
	 * <p>
	 * 이미지 파일 로드
	 * <p>
	 * 
	 * @param path
	 * @return File 이미지 파일
	 */
	public File getImageFile(String path) {
		return new File(path);
	}
}
