/*
 * Supplies image streams to Universal Image Loader for local files and HTTP URLs. A file whose
 * extension maps to a video MIME type yields a PNG of the video's mini thumbnail instead of its
 * own bytes, while other files are read through a buffer with their size attached. Network images
 * use a fresh Apache HTTP client for each request, bounded by the two timeouts below and carrying
 * the token from AppVolley in an x-access-token header. A non-200 status returns null rather than
 * throwing.
 */
package net.brabevel.oitalk.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.brabevel.common.Debug;
import net.brabevel.oitalk.api.volley.AppVolley;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpImageDownloader extends BaseImageDownloader {
  // 10 sec
  public static final int CONNECTION_TIMEOUT = 10 * 1000;
  // 15 sec
  public static final int SOCKET_TIMEOUT = 15 * 1000;

  private Context appContext = null;

  public HttpImageDownloader(Context context) {
    super(context);
    this.appContext = context;
  }

  /**
   * Returns null on platforms older than Froyo or when no thumbnail can be made from the file. The
   * quality argument of 0 is ignored, because PNG is lossless.
   */
  @TargetApi(Build.VERSION_CODES.FROYO)
  private InputStream createVideoThumbnailStream(String filePath) {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePath,
          MediaStore.Video.Thumbnails.MINI_KIND);
      if(thumb != null) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 0, bos);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
        return inputStream;
      }
    }

    return null;
  }

  private boolean isVideoUrl(String url) {
    String ext = MimeTypeMap.getFileExtensionFromUrl(url);
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    if(mimeType != null && mimeType.startsWith("video/"))
      return true;

    return false;
  }

  @Override
  protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
    // Strips the file scheme so the rest can be opened as a plain path.
    String filePath = Scheme.FILE.crop(imageUri);

    if(isVideoUrl(imageUri)) {
      return createVideoThumbnailStream(filePath);
    }

    BufferedInputStream imageStream = new BufferedInputStream(new FileInputStream(filePath),
        BUFFER_SIZE);
    // The file size is attached so the loader knows the stream's total byte count.
    return new ContentLengthInputStream(imageStream, (int)new File(filePath).length());
  }

  @Override
  protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
    // ALLOWED_URI_CHARS keeps URL syntax such as slashes and query separators intact while
    // escaping other characters, for example spaces.
    String encodedUrl = Uri.encode(imageUri, ALLOWED_URI_CHARS);
    HttpParams httpParams = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
    HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
    DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
    HttpGet httpRequest = new HttpGet(encodedUrl);
    httpRequest.addHeader("x-access-token", AppVolley.getToken());
    HttpResponse response = httpClient.execute(httpRequest);
    int statusCode = response.getStatusLine().getStatusCode();

    if(statusCode != 200) {
      Debug.trace("Error " + statusCode + " while retrieving bitmap from " + imageUri);
      // The client exists for this call alone, so its connections are released here, and again
      // when reading the entity fails.
      httpClient.getConnectionManager().shutdown();
      return null;
    }

    HttpEntity httpEntity = response.getEntity();
    InputStream imageStream = null;
    try {
      imageStream = httpEntity.getContent();
    } catch(IOException e) {
      httpClient.getConnectionManager().shutdown();
      throw e;
    }

    return new ContentLengthInputStream(new BufferedInputStream(imageStream, BUFFER_SIZE),
        (int)httpEntity.getContentLength());
  }
}
