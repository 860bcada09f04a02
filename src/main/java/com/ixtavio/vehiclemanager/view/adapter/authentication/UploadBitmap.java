/*
 * Holds a bitmap with its upload status and progress percent; status starts idle, and each is*
 * check compares against one of the four status constants.
 */
package com.ixtavio.vehiclemanager.view.adapter.authentication;

import android.graphics.Bitmap;

public class UploadBitmap {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_SENDING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILURE = 3;

    private Bitmap bitmap;
    private int status = STATUS_IDLE;
    private int percent;

    public UploadBitmap() {
    }

    public UploadBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getStatus() {
        return status;
    }

    public boolean isIdle() {
        return status == STATUS_IDLE;
    }

    public boolean isSending() {
        return status == STATUS_SENDING;
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }

    public boolean isFailure() {
        return status == STATUS_FAILURE;
    }

    /**
     * Any int is accepted; a value other than the four constants makes all four is* checks return
     * false.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Percent only grows: after 40, a call with 30 keeps 40; a fresh instance starts at 0, so
     * negative values are ignored.
     */
    public void setPercent(int percent) {
        if (this.percent < percent)
            this.percent = percent;
    }
}
