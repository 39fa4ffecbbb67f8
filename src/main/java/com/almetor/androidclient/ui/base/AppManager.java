package com.almetor.androidclient.ui.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/** The stack of open activities. */
public class AppManager {
	private Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** Finishes the most recently added activity. */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	/** Removes the activity and finishes it unless it is already finishing (onDestroy calls this). */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Finishes every activity whose class has this simple name. */
	public void finishOneActivity(String simpleName) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().getSimpleName().equals(simpleName)) {
				finishActivity(activity);
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
	}

	/** Leaves the app: closes all its screens. */
	public void AppExit(Context context) {
		finishAllActivity();
	}
}
