// Stand-in for Play Core's task API (local stand-in): the result of a Play Core call.
package com.google.android.play.core.tasks;

import androidx.annotation.NonNull;

public abstract class Task<ResultT> {
    @NonNull
    public abstract Task<ResultT> addOnSuccessListener(@NonNull OnSuccessListener<? super ResultT> listener);

    @NonNull
    public abstract Task<ResultT> addOnFailureListener(@NonNull OnFailureListener listener);
}
