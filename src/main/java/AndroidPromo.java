/*
 * Shows an HTML promo page built from downloaded files, plus subscribe, rate and review prompts,
 * for native game code that learns the outcomes through the native CallbackPrepare and
 * CallbackModal methods. AndroidPromoPrepare checks a remote version number on a background
 * thread, unzips a newer archive into the promo directory and reports readiness; AndroidPromoShow
 * then opens the page in a modal WebView. WebViews are addressed by integer handles in m_Handles
 * and are created, navigated, shown and hidden on the loader's OS thread. m_ModalHandle marks the
 * single full-screen view that owns the back-key listener. Links inside a page either stay in the
 * WebView, close it through a command URL, or open in another app.
 */
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ideaworks3d.marmalade.LoaderAPI;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class AndroidPromo implements OnTouchListener, OnKeyListener
{
	private final String PromoZipUrl = "https://promo.example/gamepromo/dev3/gamelist.zip";
	/**
	 * The version endpoint's response body must be a plain integer, compared against the locally
	 * stored version to decide whether the archive is downloaded.
	 */
	private final String PromoVersionUrl = "https://promo.example/gamepromo/dev3/version.php";
	/**
	 * Entry page inside the unzipped archive; whether this file exists is what counts as prepared
	 * throughout this class.
	 */
	private final String PromoMainFile = "index_full.html";
	/**
	 * Stored version assumed when none is saved yet; it only matters when the main file already
	 * exists, since a missing file forces the local version to 0.
	 */
	private final int DefaultVersion = 1;
	private final boolean UseExternalMemory = true;
	
	private RelativeLayout m_Container;
	private ProgressDialog mSpinner = null;
	private Handler mHandler = null;
	
	private String m_UAString;
	/**
	 * Handle-to-WebView map; views are added on the OS thread and read from the caller's thread,
	 * hence the synchronized map and the extra synchronized blocks around it. A destroyed handle
	 * keeps its key but maps to null.
	 */
	private Map<Integer, WebView> m_Handles = Collections.synchronizedMap(new HashMap<Integer, WebView>());
	/**
	 * Next handle to hand out; starts at 1 and only grows, so a destroyed handle is never issued
	 * again.
	 */
	private int m_LastHandle = 1;
	/**
	 * -1 when no modal view is open; otherwise the handle that onKey and AndroidPromoDestroy treat
	 * as modal.
	 */
	private int m_ModalHandle = -1;

	
	
	private final String GetSubscribeUrl()
	{
		// Appends the device language code, e.g. "en", as the lang query parameter.
		return "http://promo.example/gamelist/subscribe/mailform/?lang="
				+ Locale.getDefault().getLanguage();
	}
	
	private final String GetGiftUrl()
	{
		// Store page for this app's own package, opened by the positive button of the rate and
		// review prompts.
		return "market://details?id="
				+ LoaderAPI.getActivity().getPackageName();
	}
	
	private final String BackButtonCmd()
	{
		// A page navigates to this exact URL to close its WebView; shouldOverrideUrlLoading
		// compares against it with equals.
		return "cmd://close";
	}
	
	
	public AndroidPromo() 
	{	
	}
	
	/**
	 * Prefers the app's folder on external storage and falls back to the internal files folder if
	 * building that path throws; both end with a slash, so file names are appended directly.
	 */
	public String GetPromoDirectory()
	{
        String promodir = null;
		try{
			promodir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+
					LoaderAPI.getActivity().getPackageName()+"/files/promo/";
		} catch (Exception e) {
			promodir = "/data/data/" + LoaderAPI.getActivity().getPackageName() + "/files/promo/";
		}
		
		return promodir;
	}
	
	/**
	 * Always returns 0; the outcome comes through CallbackPrepare. With writable storage it is
	 * sent from a background thread. Without storage it is sent at once with 0. With read-only
	 * storage it is sent with 1 only when the main file already exists, and otherwise no call is
	 * made.
	 */
	public int AndroidPromoPrepare()
	{
		String extStorageState = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) 
		{
		     // We can only read the media
			 if(new File(GetPromoDirectory()+PromoMainFile).exists())
			 {
				 CallbackPrepare(1);
			 }
		} 
		else if (Environment.MEDIA_MOUNTED.equals(extStorageState)) 
		{
		     // We can read and write the media
			new Thread()
			{
				public void run() 
				{
					Context context = LoaderAPI.getActivity();
					SharedPreferences settings = context.getSharedPreferences("PromoPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					try 
					{	
						HttpPost httppost = new HttpPost(PromoVersionUrl);
						HttpClient httpclient = new DefaultHttpClient();
						HttpResponse response = httpclient.execute(httppost);
					
						
						// A missing main file counts as version 0, so any positive remote version
						// triggers a download; e.g. stored 3 with no file still downloads remote
						// 3.
						int currversion = settings.getInt("Version", DefaultVersion);
						if(new File(GetPromoDirectory()+PromoMainFile).exists() == false)
						{
							currversion = 0; // version 0 means not prepared version!
						}
						int newversion = 0;
						
						// A non-200 reply leaves newversion at 0, which never exceeds the local
						// version, so nothing is downloaded; a body that is not an integer makes
						// parseInt throw into the catch below.
						if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) 
						{
							String str_version = EntityUtils.toString(response.getEntity());
							newversion = Integer.parseInt(str_version);
							
							Trace("Response recevied:" + newversion);
							Trace("Local version:" + currversion);
						}
						// Releases the HTTP client's connections before the archive is fetched
						// over a separate URLConnection.
						httpclient.getConnectionManager().shutdown();
						
						if(newversion > currversion)
						{
					        URL url = new URL(PromoZipUrl);
					    	URLConnection connection = url.openConnection();
					    	InputStream is = connection.getInputStream();
					    
					    	Trace("Downloading ZIP: " + url);
					
				    		BufferedInputStream bis = new BufferedInputStream(is);
				    		ZipInputStream zis = new ZipInputStream(bis);
				    		
				    		try 
				    		{
				    		    ZipEntry ze = null;
				    		    byte[] buffer = new byte[1024];
				    		    
				    		    // Entries whose resolved path falls outside the promo directory
				    		    // are skipped. For each kept entry, the directory part of its
				    		    // name, e.g. "img/" from "img/a.png", is created first. Directory
				    		    // entries stop there, and file entries are copied in 1 KB chunks.
				    		    while ((ze = zis.getNextEntry()) != null) {
				    		    	String filename = ze.getName();
				    		    	// isInsideDirectory may throw IOException, which ends the
				    		    	// whole unzip in the outer catch.
				    		    	if(!isInsideDirectory(GetPromoDirectory(), filename))
				    		    	{
				    		    		continue;
				    		    	}
				        		    // Keeps everything up to the last slash; a name without a
				        		    // slash becomes empty, so only the base directory itself is
				        		    // created.
				        		    filename = filename.substring(0,filename.lastIndexOf("/")+1);
				        		    
				        		    File fd = new File(GetPromoDirectory()+filename);
				        		    if(!fd.exists())
				        		    	fd.mkdirs();
				        		    if(ze.isDirectory())
				        		    	continue;
				        		    
				        		    Trace("Unzip file: " + GetPromoDirectory()+ze.getName());
				    		    	FileOutputStream fout = new FileOutputStream(GetPromoDirectory()+ze.getName());
				    		        try
				    		        {
					    		        int count = 0;
					    		        while ((count = zis.read(buffer)) != -1) {
					    		            fout.write(buffer, 0, count);             
					    		        }
				    		        }
				    		        finally
				    		        {
				    		        	fout.close();
				    		        }
				    		    }
				    		    // The new version is saved only after every entry was read without
				    		    // error, so a failed download is attempted again on the next
				    		    // prepare.
				    		    editor.putInt("Version", newversion);
								editor.commit();
				    		}
				    		finally 
				    		{
				    		    zis.close();
				    		}
						}
						
						// Readiness depends only on the main file existing, whether it was just
						// unpacked or left from an earlier run; its absence becomes an exception
						// so the catch reports it.
						if(new File(GetPromoDirectory()+PromoMainFile).exists())
						{
							Trace("Promo ready to show!");
							CallbackPrepare(1);
						}
						else
						{
							throw new Exception("Promo not ready");
						}
					}
					catch(Exception e)
					{
						// Reached by any failure in the request, the version parse, the unzip or
						// the readiness check.
						e.printStackTrace();
						Trace(LoaderAPI.getStackTrace());
						// A promo unpacked before can still be shown, e.g. when offline.
						boolean cached = new File(GetPromoDirectory()+PromoMainFile).exists();
						Trace(cached ? "Promo ready to show from cache!" : "Promo not ready to show!");
						CallbackPrepare(cached ? 1 : 0);
					}
					Trace("Promo request done!");
				}

			}.start();
			
			
		
		} 
		else 
		{
		     // Something else is wrong. It may be one of many other states, but all we need
		     //  to know is we can neither read nor write
			 CallbackPrepare(0);
		}
		
		return 0;
	}
	
	/**
	 * Opens the prepared main page as the modal view with the device language as a query
	 * parameter, and returns AndroidPromoCreateModal's code.
	 */
	public int AndroidPromoShow()
	{
		return AndroidPromoCreateModal("file://"+GetPromoDirectory()+PromoMainFile+"?lang=" + Locale.getDefault().getLanguage());
	}
	/**
	 * Implemented in native code; receives 1 when the promo can be shown and 0 otherwise.
	 */
	public native void CallbackPrepare(int ready);
	
	/**
	 * Shows a loading spinner on the OS thread, then opens the subscribe form as the modal view.
	 * mHandler is created here on the OS thread, and AccessWebClient uses it to dismiss the
	 * spinner after a page finishes loading.
	 */
	public int AndroidPromoSubscribe()
	{
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() 
		{
        	public void run() 
        	{
        		// The spinner and handler are created on the first call only and reused by later
        		// calls.
        		if(mSpinner == null)
            	{
        			mSpinner = new ProgressDialog(LoaderAPI.getActivity());
            	    mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
            	    mSpinner.setMessage("Loading...");

            	}
        		mSpinner.show();
        		
        		if(mHandler ==null)
        			mHandler = new Handler();
        	}
		}); 
		
		return AndroidPromoCreateModal(GetSubscribeUrl());
	}
	
	

	
	
	
	/**
	 * Returns 1 at once; the user's choice arrives later through CallbackModal, 1 after the store
	 * page is opened and 0 when the dialog is cancelled by the negative button or the back key.
	 */
	public int AndroidPromoRate()
	{
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() 
		{
        	public void run() 
        	{
                Resources res = LoaderAPI.getActivity().getResources();
                String pkgName = LoaderAPI.getActivity().getPackageName();
                
                // Texts are string resources looked up by name, so the app must define these four
                // names or getString throws.
                String text = res.getString( res.getIdentifier( "CFRateMessage", "string", pkgName ));
                String title = res.getString( res.getIdentifier( "CFRateHeader", "string", pkgName ));
                String yes = res.getString( res.getIdentifier( "CFRateOK", "string", pkgName ));
                String no = res.getString( res.getIdentifier( "CFRateCancel", "string", pkgName ));
                
                AlertDialog.Builder builder = new AlertDialog.Builder(LoaderAPI.getActivity());
                builder.setMessage(text)
                       .setTitle(title)
                       .setCancelable(true)
                       .setPositiveButton(yes, new DialogInterface.OnClickListener() 
                       {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            	LoaderAPI.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GetGiftUrl())));
                            	CallbackModal(1);
                            }
                       })
                        .setNegativeButton(no, new DialogInterface.OnClickListener() 
                        {
                               public void onClick(DialogInterface dialog, int id) 
                               {
                                    // cancel rather than dismiss, so the OnCancelListener below
                                    // sends the 0 result, the same path the back key takes.
                                    dialog.cancel();
                               }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() 
                        {
                        	/**
                                 * Method invoked when the dialog is canceled.
                                 * 
                                 * @param dialog The dialog that was canceled will be passed into the method.
                                 */
                                public void onCancel(DialogInterface dialog) 
                                {
                                	CallbackModal(0);
                                }
                        });

                AlertDialog alert = builder.create();
                alert.show();
        	}
		}); 
		
		return 1;
	}
	
	public int AndroidPromoReview()
	{
		// Same flow as AndroidPromoRate, but with the review strings and trace messages; also
		// returns 1 before the dialog exists.
		Trace("AndroidPromoReview");
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() 
		{
        	public void run() 
        	{
                Resources res = LoaderAPI.getActivity().getResources();
                String pkgName = LoaderAPI.getActivity().getPackageName();
                
                String text = res.getString( res.getIdentifier( "CFReviewMessage", "string", pkgName ));
                String title = res.getString( res.getIdentifier( "CFReviewHeader", "string", pkgName ));
                String yes = res.getString( res.getIdentifier( "CFReviewOK", "string", pkgName ));
                String no = res.getString( res.getIdentifier( "CFReviewCancel", "string", pkgName ));
                Trace("AndroidPromoReview Builder create");
                AlertDialog.Builder builder = new AlertDialog.Builder(LoaderAPI.getActivity());
                builder.setMessage(text)
                       .setTitle(title)
                       .setCancelable(true)
                       .setPositiveButton(yes, new DialogInterface.OnClickListener() 
                       {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            	LoaderAPI.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GetGiftUrl())));
                				Trace("AndroidPromoReview OK");
                				CallbackModal(1);
                            }
                       })
                        .setNegativeButton(no, new DialogInterface.OnClickListener() 
                        {
                               public void onClick(DialogInterface dialog, int id) 
                               {
                            	   Trace("AndroidPromoReview NegativeButton");
                            	   dialog.cancel();
                               }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() 
                        {
                        	/**
                                 * Method invoked when the dialog is canceled.
                                 * 
                                 * @param dialog The dialog that was canceled will be passed into the method.
                                 */
                                public void onCancel(DialogInterface dialog) 
                                {
                                	Trace("AndroidPromoReview Cancel");
                                	CallbackModal(0);
                                }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                Trace("AndroidPromoReview Finished");
        	}
		}); 
		
		Trace("AndroidPromoReview Exit");
		return 1;
	}
	/**
	 * Implemented in native code; receives 1 for the accepting button of the rate or review
	 * prompt, and 0 when a prompt is cancelled or the modal view is destroyed.
	 */
	public native void CallbackModal(int clicked);
	
	public boolean AndroidPromoIsOnline()
	{
		// False when there is no active network, since getActiveNetworkInfo then returns null and
		// the resulting exception is caught, and false for any other failure.
		boolean	isOnline = false;
		try 
		{
			ConnectivityManager cm = (ConnectivityManager) LoaderAPI.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	          isOnline = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		catch (Exception e) 
		{
			isOnline = false;
		}
		return isOnline;
	}
	
	/**
	 * Every Trace call still builds its argument string, e.g. the stack trace in findWebView, even
	 * though nothing is output.
	 */
	public static void Trace(String message)
	{
		// Tracing is disabled.
	}
	
	public int AndroidPromoCreate()
	{
		// The handle is reserved and returned before the WebView exists; the view is built and
		// registered on the OS thread, so findWebView finds nothing for this handle until that has
		// run.
		final int handle = m_LastHandle;
		m_LastHandle++;
		
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() 
		{
        	public void run() 
        	{
        		final WebView view = new WebView(LoaderAPI.getActivity());
        		WebView.enablePlatformNotifications();
        		
       
                view.getSettings().setBuiltInZoomControls(false);
                view.getSettings().setSupportZoom(false);
                view.getSettings().setJavaScriptEnabled(true);
                view.setHorizontalScrollBarEnabled(false);
                view.setVerticalScrollBarEnabled(false);
                // The client decides which links stay in the view; the touch listener gives the
                // view focus on touch so it receives key input.
                view.setWebViewClient(new AccessWebClient());
                view.setOnTouchListener(AndroidPromo.this);
                view.setFocusable(true); 
                view.setFocusableInTouchMode(true);
                // JavaScript alerts are shown as native dialogs; returning true marks the alert as
                // handled, and confirm() on OK resumes the page script waiting on it.
                view.setWebChromeClient(new WebChromeClient()
                {
    				@Override
    				public boolean onJsAlert(WebView view, String url, String message,
    						final JsResult result)
    				{
    					new AlertDialog.Builder(LoaderAPI.getActivity())
    					.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
    					{
    						public void onClick(DialogInterface dialog, int which)
    							{
    								result.confirm();
    							}
    					}).setCancelable(false).create().show();
    					
    					return true;
    				}
                });
                
                
        		synchronized(m_Handles)
        		{
                	m_Handles.put(handle, view);
        		}
        		
        		Trace("CreateWebView done : " + handle);
        	}
		}); 

		Trace("WebView creation complete");
		return handle;
	}
	
	
	/**
	 * Returns 2 if a modal view is already open, 1 if the new view is not registered yet, and 0
	 * once the key listener is pushed; navigate and show each return without acting when the view
	 * is not found.
	 */
	public int AndroidPromoCreateModal(String url)
	{
		if( m_ModalHandle != -1 )
		{
			return 2;
		}
		
		m_ModalHandle = AndroidPromoCreate();
		AndroidPromoNavigate(m_ModalHandle, url);
		AndroidPromoShow(m_ModalHandle);
                
		if(findWebView(m_ModalHandle) == null)
		{
			return 1;
		}
		// Pushes this object so onKey receives the back key; AndroidPromoDestroy pops it when the
		// modal view closes, keeping pushes and pops paired.
		LoaderAPI.pushKeyListener(this);
		return 0;
	}
	
	/**
	 * Returns 1 for an unknown or already destroyed handle. Otherwise it removes the view from the
	 * screen and clears its map entry. For the modal view it also frees the modal slot, pops the
	 * key listener and sends CallbackModal(0).
	 */
	public int AndroidPromoDestroy(int handle)
	{
        			if(findWebView(handle) == null)
        			{
        				return 1;
        			}
        			
        			AndroidPromoHide(handle);
                	synchronized(m_Handles)
            		{
                	// Maps the handle to null rather than removing it; findWebView treats both the
                	// same as an unknown handle.
                	m_Handles.put(handle, null);
            		}
                	
                	if(handle == m_ModalHandle)
        			{
        				m_ModalHandle = -1;
        				LoaderAPI.popKeyListener();
        				
        				CallbackModal(0);
        			}
        			return 0;
	}
	
	/**
	 * Handles page events for every WebView this class creates.
	 */
	private class AccessWebClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Trace("onPageStarted: " + url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
	    	Trace("onPageFinished: " + url);
	    	
        	// mHandler exists only after AndroidPromoSubscribe has run; from then on, every
        	// finished page dismisses the spinner 200 ms later.
        	if (mHandler != null)
        	{
        	    mHandler.postDelayed(new Runnable()
        	    {
        	        public void run() 
        	        {
        	        	mSpinner.dismiss();
        	        }
        	    }, 200L);
        	}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Trace("onPageLoad: " + url);


			// -1 if the view is not in the map.
			int handle = findHandle(view);
			
			if(url.equals(BackButtonCmd()))
			{
				AndroidPromoDestroy(handle);
				return true;
			}
			else
			{
				// Returning false lets the WebView load local files and the subscribe form itself;
				// any other URL is handed to whichever app handles it and the WebView stays on its
				// current page.
				if(url.startsWith("file://")==true || 
						url.startsWith("http://promo.example/gamelist/subscribe"))
				{
					return false;
	
				}
				else
				{

					// A URL no app can handle is only traced, and true is still returned so the
					// WebView does not load it.
					try
					{
						LoaderAPI.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					catch(ActivityNotFoundException e)
					{
						Trace("No activity for: " + url);
					}
					return true;
				}
			}
			
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			Trace("onReceivedError: " + failingUrl);
			Trace("Error: #" + errorCode + ". Description=" + description);
		}
	}
	
	/**
	 * Returns 1 for an unknown handle; otherwise posts the load to the OS thread and returns 0
	 * without waiting for it.
	 */
	public int AndroidPromoNavigate(int handle, String url)
	{
		Trace("Navigated Handle: " +handle + "; URL=" + url);
		
		final WebView view = findWebView(handle);
		if(view == null)
		{
			return 1;
		}
		
		Trace("Navigating to: " + url);
		

		if(m_UAString != null)
		{
			Trace("UserAgent:" + m_UAString);
			
			view.getSettings().setUserAgentString(m_UAString);
		}
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() 
			{
		        public void run() 
		        {
		        	Log.i("Android Banner","AndroidBannerNavigate runOnOSThread");
		        	view.loadUrl(url);
		        	Trace("Navigated to: " + url);
		        }
		    });
		
	
		return 0;
	}
	
	/**
	 * Detaches the view from its parent on the OS thread without destroying it; the handle stays
	 * valid, so AndroidPromoShow can add the view again.
	 */
	public int AndroidPromoHide(int handle)
	{
		final WebView pr = findWebView(handle);
		if(pr == null)
        {
			return 1;
        }
		
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() 
        {
        	public void run() 
        	{
        		Trace("Hide promo");
				ViewGroup parent = (ViewGroup)pr.getParent();
				if(parent!=null)
				{
					parent.removeView(pr);
				}
        	}
        });  
		
		return 0;
	}
	
	/**
	 * Adds the view full screen over the activity content on the OS thread; a view already on
	 * screen is left as it is. Returns 0 in both cases and 1 only for an unknown handle.
	 */
	public int AndroidPromoShow(int handle)
	{

		final WebView pr = findWebView(handle);
        if(pr == null)
        {
        	return 1;
        }
        
        if(pr.isShown()==true)
        {
        	return 0;
        }
        LoaderAPI.getActivity().LoaderThread().runOnOSThread(new Runnable() 
        {
        	public void run() 
        	{
                LoaderAPI.getActivity().addContentView(pr,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        	}
        });  	

        return 0;
	}
	

	/**
	 * Back closes the open modal view and is consumed; every other key, and back with no modal
	 * view, is passed on.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK && m_ModalHandle != -1) 
		{
			Trace("Quitting modal WebView");
	    	AndroidPromoDestroy(m_ModalHandle);
	    	
	        return true;
	    }
		return false;
	}

	/**
	 * Focuses the touched view on press or release so it can take key input; returning false lets
	 * the WebView still handle the touch itself.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if (!v.hasFocus()) 
			{
				v.requestFocus();
			}
			break;
		}
		return false;
	}
	
	/**
	 * Scans every entry for the same view object, compared by identity, and returns -1 when none
	 * matches; holding the map's lock keeps the key set stable while it is iterated.
	 */
	private int findHandle(WebView obj)
	{
		synchronized(m_Handles)
		{
    		int foundhandle = -1;
    		Set<Integer> keys =  m_Handles.keySet();
    		for (Integer key : keys)
    		{
    			WebView pr = m_Handles.get(key);
    			if(pr == obj) foundhandle = key;
    		}
    		return foundhandle;
		}
	}
	
	/**
	 * Resolves both paths canonically, which removes ".." parts, and accepts the name only if the
	 * result lies under base plus a separator; e.g. "a/b.png" passes, while "../x" and a name
	 * resolving to base itself do not.
	 */
	private static boolean isInsideDirectory(String base, String name) throws IOException
	{
		String basePath = new File(base).getCanonicalPath();
		String targetPath = new File(base, name).getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}
	
	/**
	 * Returns null both for handles never issued and for destroyed ones, whose entries map to
	 * null.
	 */
	private WebView findWebView(int handle)
	{
		synchronized(m_Handles)
		{
			WebView pr = m_Handles.get(handle);
    		if(pr == null)
    		{
    			Trace("Invalid handle: " +handle);
    			Trace(LoaderAPI.getStackTrace());
    			return null;
    		}
    		return pr;
		}
	}
}
