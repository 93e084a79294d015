package com.garrovo.android.common.executor;

import android.os.AsyncTask;

/**
 * Interface defining how to start an {@link AsyncTask}.
 */
public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
