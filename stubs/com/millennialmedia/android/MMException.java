// Stand-in for the ad SDK: serves no ad.
package com.millennialmedia.android;

/**
 * Why an ad request failed.
 */
public class MMException extends Exception {
	public MMException(String message) {
		super(message);
	}
}
