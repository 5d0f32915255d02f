/*
 * Stand-in for the GetJar SDK's response for a blacklisted device or user.
 */
package com.getjar.sdk.response;

import java.io.Serializable;

public class BlacklistedResponse implements Serializable
{
	public enum BlacklistType { DEVICE, USER }

	private final BlacklistType type;

	public BlacklistedResponse(BlacklistType type)
	{
		this.type = type;
	}

	public BlacklistType getBlacklistType()
	{
		return type;
	}
}
