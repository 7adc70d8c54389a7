package com.obsatix.mmdhoopoe.player.common;

/** App-wide counters kept for the ad listener: how many ad requests have failed so far. */
public class AdFailureCounter {

	/**
	 * Starts at 0 in each process; nothing here resets or stores it.
	 */
	public static int counter = 0;
}
