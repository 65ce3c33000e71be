/*
 * Wraps another OkHttp request body so that, as it is written out, every chunk passes through a
 * counting sink. That sink reports bytes written, the total, a percentage and completion to the
 * listener.
 */
package net.brabevel.oitalk.api;

import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Request body wrapper that reports upload progress to an {@link OnProgressListener}.
 */
public class ProgressRequestBody extends RequestBody {
  private RequestBody upstream;
  private String tag;
  private OnProgressListener listener;

  public ProgressRequestBody(RequestBody upstream, OnProgressListener listener, String ... args) {
    this.upstream = upstream;
    this.listener = listener;
    tag = (args != null && args.length > 0)?args[0]:"";
  }

  @Override
  public long contentLength() throws IOException {
    return upstream.contentLength();
  }

  @Nullable
  @Override
  public MediaType contentType() {
    // The type is fixed and does not consult the wrapped body.
    return MediaType.parse("multipart/form-data");
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    try {
      CountingSink countingSink = new CountingSink(sink, contentLength());
      BufferedSink bufferedSink = Okio.buffer(countingSink);
      upstream.writeTo(bufferedSink);
      // The flush pushes the last buffered bytes through CountingSink before returning, so the
      // final chunk is both sent and counted.
      bufferedSink.flush();
    } catch (IOException e) {
      throw e;
    }
  }

  protected final class CountingSink extends ForwardingSink {
    private long bytesWritten = 0;
    private long totalBytes = 0;

    public CountingSink(Sink delegate, long totalBytes) {
      super(delegate);
      this.totalBytes = totalBytes;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
      super.write(source, byteCount);

      bytesWritten += byteCount;

      if(listener != null) {
        // The percentage uses whole-number long division before widening to float: 512 of 2048
        // bytes gives 25.0, and 1 of 3 gives 33.0, not 33.3.
        listener.onProgress(bytesWritten, totalBytes, bytesWritten * 100 / totalBytes, (bytesWritten == totalBytes));
      }
    }
  }
}
