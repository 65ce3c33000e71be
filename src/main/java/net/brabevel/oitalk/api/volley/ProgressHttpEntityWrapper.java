/*
 * Wraps an HTTP entity so that writing it reports progress to a ProgressCallback after each write:
 * the percent of the content length sent so far and the running byte count. writeTo places a
 * counting stream between the wrapped entity and the real output.
 */
package net.brabevel.oitalk.api.volley;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * This wrapper report the uploading progress to {@link net.brabevel.oitalk.api.volley.ProgressHttpEntityWrapper.ProgressCallback}
 */
public class ProgressHttpEntityWrapper extends HttpEntityWrapper {

	private final ProgressCallback progressCallback;

	public ProgressHttpEntityWrapper(final HttpEntity wrapped, final ProgressCallback progressCallback) {
		super(wrapped);

		this.progressCallback = progressCallback;
	}

    @Override
	public void writeTo(OutputStream out) throws IOException {
		// An output that is already a counting stream is reused as it is, so nested wrappers don't
		// count the same bytes twice.
		wrappedEntity.writeTo(out instanceof ProgressFilterOutputStream ?
				out : new ProgressFilterOutputStream(out, progressCallback, getContentLength()));
	}

	static class ProgressFilterOutputStream extends FilterOutputStream {

		private final ProgressCallback progressCallback;

		private long transferred;
		private long totalBytes;

		ProgressFilterOutputStream(final OutputStream out, final ProgressCallback progressCallback, final long totalBytes) {
			super(out);

			this.progressCallback = progressCallback;
			this.transferred = 0;
			this.totalBytes = totalBytes;
		}

		/**
		 * Percent of totalBytes sent so far; for example, 512 of 2048 bytes gives 25.0.
		 */
		private float getCurrentProgress() {
			return ((float)this.transferred / this.totalBytes) * 100;
		}

		public void write(int oneByte) throws IOException {
			this.out.write(oneByte);

			this.transferred++;

			this.progressCallback.progress(getCurrentProgress(), this.transferred);
		}

		/**
		 * Forwards the whole slice in one call, so the count rises by length and the callback
		 * fires once, not once per byte as FilterOutputStream's default would.
		 */
		public void write(byte[] buffer, int offset, int length) throws IOException {
			this.out.write(buffer, offset, length);

			this.transferred += length;

			this.progressCallback.progress(getCurrentProgress(), this.transferred);
		}
	}

	public interface ProgressCallback {

		void progress(float progress, long bytesWritten);

	}

}
