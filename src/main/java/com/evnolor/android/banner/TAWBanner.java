/*
 * Shows a fixed-size web banner whose address is built from a dash-separated key. The constructor
 * sets up a WebView, parses the key, and either reports failure at once or starts
 * DownloadBannerAd. That task checks off the UI thread that the address answers HTTP 200, and only
 * then has the WebView load it. AccessWebClient turns page completion and errors into the isReady
 * and isGood flags, and opens tapped links in another activity. Failure paths and page completion
 * each call LoadListener.onLoadFinished, after which callers read IsGood and IsReady and place
 * GetView in their layout.
 */
package com.evnolor.android.banner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * WebView banner for the EvnoLor service. It first probes the ad URL off the UI thread, then
 * loads it and reports completion through LoadListener.
 */
public class TAWBanner
{
	protected final String key;
	protected final Point size;
	protected final LoadListener loadListener;
	/**
	 * Stays true from construction until a bad key, a failed probe or a page error clears it, and
	 * is never set back to true.
	 */
	protected boolean isGood;
	/**
	 * Set only when a page finishes loading while isGood is still true.
	 */
	protected boolean isReady;
	protected WebView bannerView;
	
	protected void Log(String mess)
	{
		android.util.Log.i("EvnoLor", "TAWBanner: " + mess);
	}
	
	public TAWBanner(Context context, int width, int height, String bannerKey, LoadListener listener)
	{
		super();
		// Holds the width and height in x and y, and is only used to build the request URL.
		size = new Point(width, height);
		key = bannerKey;
		loadListener = listener;
		
		bannerView = new WebView(context);
		WebView.enablePlatformNotifications();
		bannerView.getSettings().setBuiltInZoomControls(false);
		bannerView.getSettings().setSupportZoom(false);
		bannerView.getSettings().setJavaScriptEnabled(false);
		bannerView.setHorizontalScrollBarEnabled(false);
		bannerView.setVerticalScrollBarEnabled(false);
		bannerView.setWebViewClient(new AccessWebClient(this));
		bannerView.setOnTouchListener(new TouchWebListener());
		bannerView.setFocusable(false);
		bannerView.setFocusableInTouchMode(false);
		isGood = true;	//Optimistic but not ready
		isReady = false;
		
		// The key must have exactly three dash-separated parts; the first is ignored and the
		// second and third become the site and channel ids, so "a-12-34" yields id_site=12 and
		// id_channel=34.
		String[] params = key.split("-");
		if(params.length != 3)
		{
			isGood = false;
			// The listener runs before the constructor returns, so it must not depend on the
			// caller already holding this object.
			if(listener != null) listener.onLoadFinished();
		}
		else
		{
			// A non-numeric part makes parseInt throw NumberFormatException out of the
			// constructor.
			int siteId = Integer.parseInt(params[1]);
			int channelId = Integer.parseInt(params[2]);
			// The language comes from the default locale at construction time, and the size from
			// the constructor arguments, e.g. width=320&height=50.
			String url = "http://evnolor.com/show?" 
					+ "id_site=" + siteId 
					+ "&id_channel=" + channelId
					+ "&id_user=1"
					+ "&lang=" + Locale.getDefault().getLanguage()
					+ "&width=" +size.x
					+ "&height=" + size.y;
			// The network probe runs on a background thread, and nothing is loaded into the
			// WebView until it reports success.
			new DownloadBannerAd(this, url).execute();
		}
	}
	
	public View GetView()
	{
		return bannerView;
	}
	
	public boolean IsReady()
	{
		return isReady;
	}
	
	public boolean IsGood()
	{
		return isGood;
	}
	
    protected class TouchWebListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down and up events pull focus to the touched view; returning false leaves the event
            // to the WebView's own handling.
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                {
                    if(!v.hasFocus())
                    {
                        v.requestFocus();
                    }
                    break;
                }
            }
            return false;
        }        
    }

	
	protected class AccessWebClient extends WebViewClient
	{
		protected final TAWBanner banner;
		
		public AccessWebClient(TAWBanner parentBanner)
		{
			super();
			banner = parentBanner;
		}
		
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // isGood may already be false from onReceivedError, in which case the page counts as
            // finished but not ready.
            if(banner.isGood)
            { 
            	banner.isReady = true;
            }
            
            if(banner.loadListener != null)
            {
            	banner.loadListener.onLoadFinished();
            }
        }
               
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            try {
                // Every navigation the page requests is handed to an ACTION_VIEW intent; returning
                // true keeps the WebView on the banner page.
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log("No activity for: " + url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	Log("ReceivedError: " + failingUrl + 
        			" Error: #" + errorCode + ". Description=" + description);
            // Only marks the banner bad; this method does not call the listener.
            view.stopLoading();
            banner.isGood = false;
        }		
	}

	public interface LoadListener
	{
		void onLoadFinished();
	}
	
	private class DownloadBannerAd extends AsyncTask<TAWBanner, Integer, Boolean>
	{
		protected final TAWBanner banner;
		protected final String url;
		
		public DownloadBannerAd(TAWBanner parent, String targetUrl)
		{
			super();
			banner = parent;
			url = targetUrl;
		}

		@Override
		protected Boolean doInBackground(TAWBanner... params)
		{
		    // Makes a separate request only to read the status code; on success the WebView
		    // fetches the page again.
		    try {
		        /* Get the connection */
		        HttpURLConnection urlc = (HttpURLConnection) new URL(url).openConnection();
		        // Both connecting and reading the response time out after 3 seconds.
		        urlc.setConnectTimeout(3000);
		        urlc.setReadTimeout(3000);

		        int code = urlc.getResponseCode();
		        urlc.disconnect();
		        // Any final status other than 200 counts as failure, as does an IOException such
		        // as a timeout.
		        if(code == HttpURLConnection.HTTP_OK)
		        {
		            return true;
		        }
		    } catch (IOException e) {
		        Log("Internet connection Error");
		        e.printStackTrace();
		    }

	        return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			// Runs on the UI thread, where the WebView may be touched.
			if(result)
			{
    			banner.bannerView.loadUrl(url);
			}
			else
			{
				// A failed probe reports finished with IsGood and IsReady both false, the same
				// outcome as a bad key.
				isGood = false;
	            if(banner.loadListener != null)
	            {
	            	banner.loadListener.onLoadFinished();
	            }
			}
		}
	}
}
