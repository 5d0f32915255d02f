/*
 * Stand-in for the GetJar SDK's response for a device it does not support.
 */
package com.getjar.sdk.response;

import java.io.Serializable;
import java.util.HashMap;

public class DeviceUnsupportedResponse implements Serializable
{
	private final HashMap<String, String> deviceMetadata;

	public DeviceUnsupportedResponse(HashMap<String, String> deviceMetadata)
	{
		this.deviceMetadata = deviceMetadata;
	}

	public HashMap<String, String> getDeviceMetadata()
	{
		return deviceMetadata;
	}
}
