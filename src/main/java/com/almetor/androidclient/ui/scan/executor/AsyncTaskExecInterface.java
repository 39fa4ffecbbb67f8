/*
 * Declares how an AsyncTask is started with its typed arguments.
 */
package com.almetor.androidclient.ui.scan.executor;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
