/*
 * Stand-in for AndroidX's LocalBroadcastManager, written for this project. The Nordic DFU library that Maven
 * Central serves is built on AndroidX and sends its progress and errors through this class, while the app listens
 * with the support library's LocalBroadcastManager; AndroidX can't join the support library in this build (the
 * pom leaves it out). In an app built on AndroidX the two are one class, so this one hands everything to the
 * support library's: the app hears the library.
 */
package androidx.localbroadcastmanager.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LocalBroadcastManager {

	private final android.support.v4.content.LocalBroadcastManager manager;

	private LocalBroadcastManager(android.support.v4.content.LocalBroadcastManager manager) {
		this.manager = manager;
	}

	public static LocalBroadcastManager getInstance(Context context) {
		return new LocalBroadcastManager(android.support.v4.content.LocalBroadcastManager.getInstance(context));
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		manager.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		manager.unregisterReceiver(receiver);
	}

	public boolean sendBroadcast(Intent intent) {
		return manager.sendBroadcast(intent);
	}

	public void sendBroadcastSync(Intent intent) {
		manager.sendBroadcastSync(intent);
	}
}
