/*
 * Stand-in for Amazon GameCircle's service readiness callback.
 */
package com.amazon.ags.api;

public interface AmazonGamesCallback
{
	void onServiceReady();
	void onServiceNotReady(AmazonGamesStatus status);
}
