/*
 * Stand-in for the old Google Analytics SDK's e-commerce transaction.
 */
package com.google.android.apps.analytics;

public class Transaction
{
	final String orderId;
	final double total;

	private Transaction(Builder builder)
	{
		orderId = builder.orderId;
		total = builder.total;
	}

	public static class Builder
	{
		private final String orderId;
		private final double total;

		public Builder(String orderId, double total)
		{
			this.orderId = orderId;
			this.total = total;
		}

		public Transaction build()
		{
			return new Transaction(this);
		}
	}
}
