package com.ixtavio.vehiclemanager.utils;

/**
 * Holds one current value made from a parameter. Replacing cancels the old value first.
 */
public abstract class Replacement<P, T> {
    private T mCurrent;

    public synchronized void replace(P param) {
        onCancel(mCurrent);
        mCurrent = onReplace(param);
    }

    public synchronized void cancel() {
        onCancel(mCurrent);
        mCurrent = null;
    }

    public abstract T onReplace(P param);

    public abstract void onCancel(T value);
}
