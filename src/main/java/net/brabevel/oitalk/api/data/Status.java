package net.brabevel.oitalk.api.data;

/**
 * Upload state of one queued chat file. status is 4 while the item waits or uploads and 5 once
 * cancel() has been called. compStatus follows the compression step (1 started, 2 in progress,
 * 3 done, -2 failed); progress is in percent and transferred in bytes.
 */
public class Status {
    public int status;
    public int compStatus;
    public float progress;
    public long transferred;

    public Status(int status) {
        this.status = status;
    }

    public boolean isUploading() {
        return status == 4;
    }
}
