/*
 * Computes decode sample sizes, target dimensions and memory estimates for bitmaps, and decodes
 * images with those settings. The methods chain: getDimensions reads bounds without decoding
 * pixels, and getSampleSize turns them and a Minimize target into a sample size for getBitmap.
 * createMinimalBitmap or getBitmapResize then fit the image to the same target, keeping its aspect
 * ratio. Decode failures surface as IOException, detected from the negative dimensions the decoder
 * leaves in the options.
 */
package net.brabevel.common.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class ImageProcessing {
	/**
	 * The decoder leaves outWidth and outHeight at -1 when it cannot read the image, so a negative
	 * value marks failure.
	 */
	private static boolean hasValidBounds(BitmapFactory.Options bmpFactoryOptions) {
		return bmpFactoryOptions.outWidth >= 0 && bmpFactoryOptions.outHeight >= 0;
	}

	private static BitmapFactory.Options newBoundsOptions() {
		BitmapFactory.Options result = new BitmapFactory.Options();
		result.inJustDecodeBounds = true;
		return (result);
	}

	/**
	 * inScaled false stops density scaling, so the decoded size depends only on sampleSize.
	 */
	private static BitmapFactory.Options newDecodeOptions(int sampleSize, Bitmap.Config preferredConfig) {
		BitmapFactory.Options result = new BitmapFactory.Options();
		result.inJustDecodeBounds = false;
		result.inDither = false;
		result.inSampleSize = sampleSize;
		result.inScaled = false;
		result.inPreferredConfig = preferredConfig;
		return (result);
	}

	/**
	 * Fits the bitmap to the target, keeping its aspect ratio and never enlarging it. In BOTH and
	 * MAX the longer side is compared with maxSize; when null, it is filled from height for
	 * portrait or width for landscape and stays stored on the Minimize for later calls. Example:
	 * 3000 x 2000 with Minimize(1000, 800) gets maxSize 1000 and becomes 1000 x 666.
	 */
	public static Bitmap createMinimalBitmap(Bitmap source, Minimize minimize) {
		int newWidth = 0;
		int newHeight = 0;
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		switch (minimize.type) {
		case WIDTH:
			if (sourceWidth > minimize.width) {
				newWidth = minimize.width;
				newHeight = getScaledHeight(newWidth, source);
			} else {
				newWidth = sourceWidth;
				newHeight = sourceHeight;
			}
			break;
		case HEIGHT:
			if (sourceHeight > minimize.height) {
				newHeight = minimize.height;
				newWidth = getScaledWidth(newHeight, source);
			} else {
				newWidth = sourceWidth;
				newHeight = sourceHeight;
			}
			break;
		case BOTH:
		case MAX:
			if (source.getHeight() > source.getWidth()) {
				minimize.maxSize = (minimize.maxSize == null) ? minimize.height : minimize.maxSize;
				if (sourceHeight > minimize.maxSize) {
					newHeight = minimize.maxSize;
					newWidth = getScaledWidth(newHeight, source);
				} else {
					newWidth = sourceWidth;
					newHeight = sourceHeight;
				}
			} else {
				minimize.maxSize = (minimize.maxSize == null) ? minimize.width : minimize.maxSize;
				if (sourceWidth > minimize.maxSize) {
					newWidth = minimize.maxSize;
					newHeight = getScaledHeight(newWidth, source);
				} else {
					newWidth = sourceWidth;
					newHeight = sourceHeight;
				}
			}
			break;
		default:
			newWidth = sourceWidth;
			newHeight = sourceHeight;
		}
		return (Bitmap.createScaledBitmap(source, newWidth, newHeight, true));
	}

	/**
	 * Multiplies pixels by bytes per pixel: 4 for ARGB_8888, 2 for RGB_565 and ARGB_4444, 1
	 * otherwise; the long product avoids int overflow, so 50000 x 50000 at ARGB_8888 gives
	 * 10,000,000,000.
	 */
	public static long estimateBitmapBytes(int width, int height, Bitmap.Config preferredConfig) {
		long pixels = (long) width * height;
		long result;
		switch (preferredConfig) {
		case ALPHA_8:
			result = pixels;
			break;
		case ARGB_4444:
			result = 2L * pixels;
			break;
		case ARGB_8888:
			result = 4L * pixels;
			break;
		case RGB_565:
			result = 2L * pixels;
			break;
		default:
			result = pixels;
			break;
		}
		return (result);
	}

	/**
	 * The stream is left open; failure is judged from the bounds in the options rather than from a
	 * null bitmap.
	 */
	public static Bitmap getBitmap(InputStream is, int sampleSize, Bitmap.Config preferredConfig) throws IOException {
		BitmapFactory.Options o = ImageProcessing.newDecodeOptions(sampleSize, preferredConfig);
		Bitmap result = BitmapFactory.decodeStream(is, null, o);
		if (!ImageProcessing.hasValidBounds(o)) {
			throw new IOException("Image decoding failed, using stream.");
		}
		return (result);
	}

	public static Bitmap getBitmap(String path, int sampleSize, Bitmap.Config preferredConfig) throws IOException {
		BitmapFactory.Options o = ImageProcessing.newDecodeOptions(sampleSize, preferredConfig);
		Bitmap result = BitmapFactory.decodeFile(path, o);
		if (!ImageProcessing.hasValidBounds(o)) {
			throw new IOException("Image decoding failed, using file path.");
		}
		return (result);
	}

	/**
	 * Same sizing rules as createMinimalBitmap but from raw dimensions, returning {width, height};
	 * it also stores the chosen maxSize on the Minimize.
	 */
	public static int[] getBitmapResize(int sourceWidth, int sourceHeight, Minimize minimize) {
		int[] result = new int[2];
		switch (minimize.type) {
		case WIDTH:
			if (sourceWidth > minimize.width) {
				result[0] = minimize.width;
				result[1] = getScaledHeight(result[0], sourceWidth, sourceHeight);
			} else {
				result[0] = sourceWidth;
				result[1] = sourceHeight;
			}
			break;
		case HEIGHT:
			if (sourceHeight > minimize.height) {
				result[1] = minimize.height;
				result[0] = getScaledWidth(result[1], sourceWidth, sourceHeight);
			} else {
				result[0] = sourceWidth;
				result[1] = sourceHeight;
			}
			break;
		case BOTH:
		case MAX:
			Integer max = minimize.maxSize;
			if (sourceHeight > sourceWidth) {
				max = (max == null) ? minimize.height : max;
				minimize.maxSize = max;
				if (sourceHeight > max) {
					result[1] = minimize.maxSize;
					result[0] = getScaledWidth(result[1], sourceWidth, sourceHeight);
				} else {
					result[0] = sourceWidth;
					result[1] = sourceHeight;
				}

			} else {
				max = (max == null) ? minimize.width : max;
				minimize.maxSize = max;
				if (sourceWidth > max) {
					result[0] = minimize.maxSize;
					result[1] = getScaledHeight(result[0], sourceWidth, sourceHeight);
				} else {
					result[0] = sourceWidth;
					result[1] = sourceHeight;
				}
			}
			break;
		default:
			result[0] = sourceWidth;
			result[1] = sourceHeight;
		}
		return (result);
	}

	/**
	 * Bounds-only decode, so no pixel memory is allocated, but the stream is read past the header
	 * and decoding pixels afterwards needs a fresh or reset stream.
	 */
	public static Dimensions getDimensions(InputStream is) throws IOException {
		BitmapFactory.Options o = ImageProcessing.newBoundsOptions();
		BitmapFactory.decodeStream(is, null, o);
		if (!ImageProcessing.hasValidBounds(o)) {
			throw new IOException("Image decoding failed, using stream.");
		}
		return (new Dimensions(o.outWidth, o.outHeight));
	}

	public static Dimensions getDimensions(String path) throws IOException {
		BitmapFactory.Options o = ImageProcessing.newBoundsOptions();
		BitmapFactory.decodeFile(path, o);
		if (!ImageProcessing.hasValidBounds(o)) {
			throw new IOException("Image decoding failed, using file path.");
		}
		return (new Dimensions(o.outWidth, o.outHeight));
	}

	/**
	 * Returns the largest step multiple n for which actualSize / n stays above targetSize, or 1
	 * when none does. For 4000 and 1000 it returns 3, since 4000 / 4 equals the target and ends
	 * the loop; with onlyPower2 it steps by 2 and returns 2.
	 */
	public static int getMaxSampleSize(int actualSize, int targetSize, boolean onlyPower2) {
		int step = (onlyPower2) ? 2 : 1;
		int result = 0;
		while (targetSize < (actualSize / (result + step))) {
			result += step;
		}
		return (result == 0) ? (1) : (result);
	}

	/**
	 * BOTH takes the smaller of the width and height results so neither side falls below its
	 * target; MAX measures the longer side against maxSize.
	 */
	public static int getSampleSize(Dimensions actualSize, Minimize target, boolean onlyPower2) {
		int result;
		switch (target.type) {
		case WIDTH:
			result = getMaxSampleSize(actualSize.getWidth(), target.width, onlyPower2);
			break;
		case HEIGHT:
			result = getMaxSampleSize(actualSize.getHeight(), target.height, onlyPower2);
			break;
		case BOTH:
			int withWidth = getMaxSampleSize(actualSize.getWidth(), target.width, onlyPower2);
			int withHeight = getMaxSampleSize(actualSize.getHeight(), target.height, onlyPower2);
			result = (withWidth < withHeight) ? (withWidth) : (withHeight);
			break;
		case MAX:
			int width = actualSize.getWidth();
			int height = actualSize.getHeight();
			result = (width > height) ? getMaxSampleSize(width, target.maxSize, onlyPower2)
					: getMaxSampleSize(height, target.maxSize, onlyPower2);
			break;
		default:
			result = 1;
		}
		return (result);
	}

	/**
	 * Keeps the aspect ratio and truncates: width 1000 for a 4000 x 3000 source gives height 750.
	 */
	public static int getScaledHeight(int newWidth, int sourceWidth, int sourceHeight) {
		return ((int) (newWidth * (sourceHeight / (double) sourceWidth)));
	}

	public static int getScaledHeight(int newWidth, Bitmap source) {
		return ((int) (newWidth * (source.getHeight() / (double) source.getWidth())));
	}

	public static int getScaledWidth(int newHeight, int sourceWidth, int sourceHeight) {
		return ((int) (newHeight * (sourceWidth / (double) sourceHeight)));
	}

	public static int getScaledWidth(int newHeight, Bitmap source) {
		return ((int) (newHeight * (source.getWidth() / (double) source.getHeight())));
	}

	public static class Dimensions {
		int width, height;

		public Dimensions(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getHeight() {
			return (height);
		}

		public int getWidth() {
			return (width);
		}

		@Override
		public String toString() {
			return (width + " x " + height);
		}
	}

	/**
	 * Each constructor sets only the fields its type reads and leaves the rest null; for BOTH,
	 * maxSize is filled later from width or height by the sizing methods.
	 */
	public static class Minimize {
		public static enum Type {
			WIDTH, HEIGHT, BOTH, MAX,
		};

		Integer height;
		Integer width;
		Integer maxSize;
		Type type;

		/**
		 * The two-size form always means BOTH.
		 */
		public Minimize(int width, int height) {
			type = Type.BOTH;
			this.width = width;
			this.height = height;
		}

		public Minimize(int size, Type type) {
			this.type = type;
			switch (type) {
			case WIDTH:
				this.width = size;
				break;
			case HEIGHT:
				this.height = size;
				break;
			case BOTH:
				this.width = size;
				this.height = size;
				break;
			case MAX:
				this.maxSize = size;
				break;
			}
		}
	}
}
