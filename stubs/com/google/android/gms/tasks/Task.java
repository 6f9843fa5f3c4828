// Stand-in for Play services' Task, already done.
package com.google.android.gms.tasks;

import android.os.*;

public class Task<T> {
    T result;
    Exception e;
    Task(T result, Exception e) { this.result = result; this.e = e; }
    public static <T> Task<T> forResult(T result) { return new Task<>(result, null); }
    public static <T> Task<T> forException(Exception e) { return new Task<>(null, e); }
    public boolean isSuccessful() { return e == null; }
    public T getResult() { return result; }
    public Exception getException() { return e; }
    public Task<T> addOnCompleteListener(OnCompleteListener<T> l) {
        new Handler(Looper.getMainLooper()).post(() -> l.onComplete(this));
        return this;
    }
    /**
     * Ignores the activity; the real overload drops the listener when that activity stops.
     */
    public Task<T> addOnCompleteListener(android.app.Activity a, OnCompleteListener<T> l) { return addOnCompleteListener(l); }
}
