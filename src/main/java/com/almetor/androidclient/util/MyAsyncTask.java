package com.almetor.androidclient.util;

import android.os.AsyncTask;

/** The app's async task base; android.os.AsyncTask gives the whole API (executors, cancel, main-thread results). */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
