/*
 * Stream limits; loadSounds sets maxStreams to min(2, streamLimit).
 */
package app.sound;

public final class SoundLimits
{
	static int streamLimit;
	
	static int maxStreams = 0;
}
