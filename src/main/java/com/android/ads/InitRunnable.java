/*
 * Runnable that passes its context to the owner's scanInstalledRoot, so that scan runs on whatever
 * thread executes it.
 */
package com.android.ads;

import android.content.Context;

class InitRunnable implements Runnable {
	final PromoManager owner;
	final Context context;

	InitRunnable(PromoManager owner, Context context) {
		this.owner= owner;
		this.context= context;
	}

	public void run() {
		owner.scanInstalledRoot(context);
	}
}
