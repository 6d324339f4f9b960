/*
 * Runs the facade's onCreate for the held activity, then registers a payment callback only when
 * payment support is configured.
 */
package com.h.a.z.u;

import android.app.Activity;

import com.h.a.z.u.df.PluginConfig;

class OnCreateRunnable implements Runnable
{
	private final Activity activity;

	OnCreateRunnable(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Facade.Instance().onCreate(activity, new OnCreateCallback(this), null, true);

		if (PluginConfig.HAS_PAYMENT)
		{
			Facade.Instance().setPaymentCallback(new OnCreatePaymentCallback(this));
		}
	}
}
