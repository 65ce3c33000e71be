package net.brabevel.common.util;

import android.content.Context;
import android.net.Uri;

/**
 * Local file path of a Uri picked or shared into the app (see UriHelpers).
 */
public class RealPathUtil {

    public static String getRealPath(Context context, Uri uri) {
        return UriHelpers.getRealPathFromUri(context, uri);
    }
}
