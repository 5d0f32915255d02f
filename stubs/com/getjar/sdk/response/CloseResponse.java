/*
 * Stand-in for the GetJar SDK's response sent when its page closes.
 */
package com.getjar.sdk.response;

import java.io.Serializable;

public class CloseResponse implements Serializable
{
}
