/*
 * Hashes a user id and a campaign id together into one integer.
 */
package com.brivirel.am3.bucketing;

/**
 * Puts a user into a stable bucket for a campaign, so the user always sees the same variant.
 */
public class Buckets {

	/**
	 * @return a number that is zero or more and the same for the same user and campaign
	 */
	public static int bucket(String userId, String actionId) {
		// Masking with 0x7fffffff clears the sign bit of the string hash, so a negative hash such
		// as -5 becomes 2147483643.
		return (userId + ":" + actionId).hashCode() & 0x7fffffff;
	}
}
