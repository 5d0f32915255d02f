/*
 * Stand-in for the GetJar SDK's purchase success response.
 */
package com.getjar.sdk.response;

public class PurchaseSucceededResponse extends PurchaseResponse
{
	public PurchaseSucceededResponse(String productId, String productName, long amount, String transactionId)
	{
		super(productId, productName, amount, transactionId);
	}
}
