package com.garbevel.android.twitter;

/**
 * Request-token task type; twitter keeps a field of it, and the token is fetched in twitter itself.
 */
public class OAuthRequestTokenTask
{
}
