/*
 * Stand-in for the old Google Analytics SDK's tracker (no registry serves that SDK): hits are
 * queued while a session is open, and dispatch logs each queued hit and empties the queue.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker
{
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker s_Instance = new GoogleAnalyticsTracker();
	private final List<String> hits = new ArrayList<String>();
	private final List<String> transactionHits = new ArrayList<String>();
	private String account;

	public static GoogleAnalyticsTracker getInstance()
	{
		return s_Instance;
	}

	/**
	 * The dispatch period is only logged, so this stub never dispatches on a timer, unlike the
	 * Google Analytics SDK, which sends queued hits every that many seconds when the period is
	 * positive.
	 */
	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context)
	{
		account = accountId;
		Log.i(TAG, "session " + accountId + " for " + context.getPackageName() + ", dispatch every " + dispatchPeriod + " s");
	}

	public synchronized void trackPageView(String page)
	{
		queue("page " + page);
	}

	public synchronized void trackEvent(String category, String action, String label, int value)
	{
		queue("event " + category + "/" + action + "/" + label + "=" + value);
	}

	public synchronized void addTransaction(Transaction transaction)
	{
		transactionHits.add("transaction " + transaction.orderId + " total " + transaction.total);
	}

	public synchronized void addItem(Item item)
	{
		transactionHits.add("item " + item.orderId + " sku " + item.sku + " price " + item.price + " x" + item.quantity);
	}

	public synchronized void trackTransactions()
	{
		for (String hit : transactionHits)
			queue(hit);
		transactionHits.clear();
	}

	public synchronized boolean dispatch()
	{
		if (account == null)
			return false;
		for (String hit : hits)
			Log.i(TAG, "dispatch " + account + " " + hit);
		hits.clear();
		return true;
	}

	public synchronized void stopSession()
	{
		Log.i(TAG, "session " + account + " stopped");
		account = null;
	}

	private void queue(String hit)
	{
		if (account != null)
			hits.add(hit);
	}
}
