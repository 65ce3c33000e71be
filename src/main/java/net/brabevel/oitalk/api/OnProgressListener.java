/*
 * Receives byte counts, a percentage and a finished flag as a transfer advances.
 */
package net.brabevel.oitalk.api;

public interface OnProgressListener {
  void onProgress(long current, long total, float per, boolean finish);
}
