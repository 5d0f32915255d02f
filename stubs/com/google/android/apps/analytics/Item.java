/*
 * Stand-in for the old Google Analytics SDK's e-commerce item.
 */
package com.google.android.apps.analytics;

public class Item
{
	final String orderId;
	final String sku;
	final double price;
	final long quantity;

	private Item(Builder builder)
	{
		orderId = builder.orderId;
		sku = builder.sku;
		price = builder.price;
		quantity = builder.quantity;
	}

	public static class Builder
	{
		private final String orderId;
		private final String sku;
		private final double price;
		private final long quantity;

		public Builder(String orderId, String sku, double price, long quantity)
		{
			this.orderId = orderId;
			this.sku = sku;
			this.price = price;
			this.quantity = quantity;
		}

		public Item build()
		{
			return new Item(this);
		}
	}
}
