/*
 * Stand-in for the GetJar SDK's offer page. This billing stand-in answers unpaid: showing the
 * page hands the receiver a CloseResponse (the page closed, nothing bought).
 */
package com.getjar.sdk;

import android.os.Bundle;
import android.util.Log;

import com.getjar.sdk.response.CloseResponse;

public class GetJarPage
{
	private final GetJarContext context;
	private String productId;

	public GetJarPage(GetJarContext context)
	{
		this.context = context;
	}

	public void setProduct(String id, String name, String description, int amount)
	{
		productId = id;
		Log.i("GetJarPage", "product " + id + " '" + name + "' (" + description + ") for " + amount);
	}

	public void showPage()
	{
		Log.i("GetJarPage", "page for " + productId + " closed, nothing bought");
		Bundle result = new Bundle();
		result.putSerializable("response", new CloseResponse());
		context.receiver.send(0, result);
	}
}
