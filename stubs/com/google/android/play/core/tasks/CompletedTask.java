// Part of the local Play Core stand-in, not of Play Core itself: the already finished task with
// which the stand-ins answer. Listeners run on the main thread, after the call that adds them.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public final class CompletedTask<ResultT> extends Task<ResultT> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ResultT result;
    private final Exception exception;

    private CompletedTask(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    @NonNull
    public static <ResultT> CompletedTask<ResultT> succeeded(ResultT result) {
        return new CompletedTask<>(result, null);
    }

    @NonNull
    public static <ResultT> CompletedTask<ResultT> failed(@NonNull Exception exception) {
        return new CompletedTask<>(null, exception);
    }

    @NonNull
    @Override
    public Task<ResultT> addOnSuccessListener(@NonNull OnSuccessListener<? super ResultT> listener) {
        if (exception == null) {
            mainHandler.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    @NonNull
    @Override
    public Task<ResultT> addOnFailureListener(@NonNull OnFailureListener listener) {
        if (exception != null) {
            mainHandler.post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
