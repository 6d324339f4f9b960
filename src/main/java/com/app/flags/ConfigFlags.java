/*
 * Holds two public static int flags, ENABLED set to 1 and DISABLED set to 0.
 */
package com.app.flags;

public final class ConfigFlags
{
	public static int ENABLED = 1;
	public static int DISABLED = 0;

	public static void init()
	{
	}
	
	public static void checkFlag()
	{
	}
}
