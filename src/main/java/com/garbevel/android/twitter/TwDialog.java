/*
 * Shows Twitter's authorize page in a WebView inside a dialog and watches the page's redirects. A
 * redirect to CALLBACK_URL ends the flow. The dialog closes, and the oauth_verifier query
 * parameter is traded through the provider for an access token set on the consumer. That token and
 * secret are then saved in the store. The listener hears onComplete on success, onCancel when the
 * verifier is absent or the dialog is cancelled, and onError when the exchange or a page load
 * fails.
 */
package com.garbevel.android.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

/**
 * A dialog around a WebView on Twitter's authorize page. When the page redirects to the app's
 * callback, the verifier is exchanged for an access token, which the store keeps.
 */
public class TwDialog extends Dialog
{
	/**
	 * Any redirect whose URL begins with this prefix ends the flow rather than being loaded in the
	 * WebView.
	 */
	public static final String CALLBACK_URL = "x-oauthflow-twitter://callback";

	public interface DialogListener
	{
		void onComplete();
		void onCancel();
		void onError(String description);
	}

	private final OAuthConsumer consumer;
	private final OAuthProvider provider;
	private final TwitterStore store;
	private final String url;
	private final DialogListener listener;

	public TwDialog(Context context, OAuthConsumer consumer, OAuthProvider provider, TwitterStore store, String url, DialogListener listener)
	{
		super(context);
		this.consumer = consumer;
		this.provider = provider;
		this.store = store;
		this.url = url;
		this.listener = listener;
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog)
			{
				TwDialog.this.listener.onCancel();
			}
		});
	}

	public void setTwitterTitle(String title)
	{
		setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new TwWebViewClient());
		webView.loadUrl(url);
		setContentView(webView);
	}

	private class TwWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String redirect)
		{
			// Every other URL returns false, so the WebView loads it itself.
			if (!redirect.startsWith(CALLBACK_URL))
				return false;
			// The dialog is dismissed, not cancelled, so the cancel listener does not fire on top
			// of the outcome reported below.
			dismiss();
			String verifier = Uri.parse(redirect).getQueryParameter("oauth_verifier");
			if (verifier == null)
			{
				listener.onCancel();
				return true;
			}
			try
			{
				// Signpost sets the new token and secret on the consumer, and the next line reads
				// them from there.
				provider.retrieveAccessToken(consumer, verifier);
				store.save(consumer.getToken(), consumer.getTokenSecret());
			}
			catch (Exception e)
			{
				listener.onError(e.getMessage());
				return true;
			}
			listener.onComplete();
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// A failed page load also closes the dialog, so the user is not left on a broken page.
			dismiss();
			listener.onError(description);
		}
	}
}
