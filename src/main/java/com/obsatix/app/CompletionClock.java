package com.obsatix.app;

/**
 * When playback last finished (System.currentTimeMillis), as CompletionTimeListener records it.
 */
class CompletionClock {
	/**
	 * 0 until the first completion is recorded; static, so one value is shared across the process.
	 */
	static long lastCompletionTime;
}
