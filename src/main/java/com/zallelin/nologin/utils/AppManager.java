package com.zallelin.nologin.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of screens that added themselves, so that one screen can close the ones below it.
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** Finishes the last added screen. */
	public void killTopActivity() {
		if (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}

	/** Finishes every added screen and empties the stack. */
	public void killAllActivity() {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}

	/** True while a screen of that class was added and is neither finishing nor destroyed. */
	public boolean isSpecificActivityInStack(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls) && !activity.isFinishing() && !activity.isDestroyed()) {
				return true;
			}
		}
		return false;
	}
}
