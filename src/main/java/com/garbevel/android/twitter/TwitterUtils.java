/*
 * Sends form posts to two Twitter API endpoints, a status update and a follow. Each post is signed
 * with OAuth from the consumer key and secret plus the token pair saved in a TwitterStore.
 * isAuthenticated only checks that both token parts are stored; it ignores the consumer key and
 * secret and does not contact the server.
 */
package com.garbevel.android.twitter;

import java.util.Collections;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Signed calls to the Twitter API with the access token kept in a TwitterStore.
 */
public class TwitterUtils
{
	private static final String UPDATE_URL = "https://api.twitter.com/1.1/statuses/update.json";
	private static final String FOLLOW_URL = "https://api.twitter.com/1.1/friendships/create.json";

	public static boolean isAuthenticated(TwitterStore store, String consumerKey, String consumerSecret)
	{
		return store.getToken() != null && store.getTokenSecret() != null;
	}

	public static void sendTweet(TwitterStore store, String message, String consumerKey, String consumerSecret) throws Exception
	{
		post(store, UPDATE_URL, "status", message, consumerKey, consumerSecret);
	}

	public static void follow(TwitterStore store, String userid, String consumerKey, String consumerSecret) throws Exception
	{
		post(store, FOLLOW_URL, "user_id", userid, consumerKey, consumerSecret);
	}

	/**
	 * Posts one form parameter signed with the stored token; an answer other than 2xx throws with
	 * a message that starts with the status code.
	 */
	private static void post(TwitterStore store, String url, String name, String value, String consumerKey, String consumerSecret) throws Exception
	{
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		consumer.setTokenWithSecret(store.getToken(), store.getTokenSecret());
		HttpPost post = new HttpPost(url);
		// The form body is set before signing because Signpost includes form-encoded body
		// parameters in the OAuth signature.
		post.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair(name, value)), "UTF-8"));
		consumer.sign(post);
		HttpResponse response = new DefaultHttpClient().execute(post);
		int code = response.getStatusLine().getStatusCode();
		// The body is read whatever the status, so an error can carry Twitter's reply. For
		// example, a 403 throws an exception whose message is "403 " followed by that body.
		String body = EntityUtils.toString(response.getEntity());
		if (code < 200 || code >= 300)
			throw new Exception(code + " " + body);
	}
}
