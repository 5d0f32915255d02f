/*
 * Manages banner views that are created, shown, hidden and removed by integer handle. Creation
 * reserves a handle on the calling thread, then builds a TAWRelativeBanner on the UI thread from a
 * drawable found by resource name, adds its view to the activity invisible, and stores it in a
 * synchronized map under that handle. Show, hide and release look the banner up with findBanner
 * and post the view change to the banner's own view; status checks ask the banner directly. A
 * handle whose creation failed, has not finished, or was released finds no banner, so those
 * methods return 1 or false.
 */
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.evnolor.android.banner.TAWBanner;
import com.evnolor.android.banner.TAWRelativeBanner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NevoBanner 
{
	/**
	 * Handles start at 1 and only grow; 0 is returned from creation to signal failure.
	 */
	private int m_LastHandle = 1; //0 means it is not valid
	private Map<Integer,TAWBanner> m_Handles = Collections.synchronizedMap(new HashMap<Integer,TAWBanner>());
	private void Log(String text)
	{
		Log.i("NevoBanner", text);
	}
    public int NevoBannerBorderAdCreate(final int banner_x, final int banner_y,final int banner_width,final int banner_height,final int view_x,final int view_y,final int view_width,final int view_height,final String sBorderPNGName,final String nevoKey)
    {
    	Log("NevoBannerBorderAdCreate");
        // Without a drawable name no banner is built and 0 is returned.
        if (sBorderPNGName==null)
        {
        	return 0;
        }
        // The handle is reserved and returned before the UI thread stores the banner, so an
        // immediate Show or IsReady on it can find nothing yet.
        final int handle = m_LastHandle++;
    	try
    	{
    		LoaderAPI.getActivity().runOnUiThread( new Runnable() 
    		{
    			public void run() 
    			{
    				try
    				{
    					final Activity activity = LoaderAPI.getActivity();
    					// Looks the border image up by name among the app's drawable resources; a
    					// missing name throws inside the runnable and the handle is never stored.
    					Drawable borderDrawable = activity.getResources().getDrawable(activity.getResources().getIdentifier(sBorderPNGName, "drawable", activity.getPackageName()));
    					Rect rectBanner = new Rect(banner_x, banner_y, banner_x + banner_width, banner_y + banner_height);
    					Rect rectView = new Rect(view_x, view_y, view_x + view_width, view_y + view_height);
    					TAWRelativeBanner banner = new TAWRelativeBanner(activity,rectBanner,rectView,nevoKey,borderDrawable,null);
    					// The view fills the whole content area and starts hidden until
    					// NevoBannerShow is called.
    					activity.addContentView(banner.GetView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    					banner.GetView().setVisibility(View.INVISIBLE);
    					synchronized(m_Handles)
    					{
    						 m_Handles.put(handle,banner);
    					}
    				}
    				catch (Exception e) {}
    			}
    		});
    	}
    	catch(Exception e)
    	{
    		Log("NevoBannerBorderAdCreate Error. Handle:"+handle);
    		e.printStackTrace();
    		return 0;
    	}
		Log("NevoBannerBorderAdCreate done : Handle:"+handle);
    	return handle;
    }
    
    public int NevoBannerShow(int handle)
    {
    	final TAWBanner ban = findBanner(handle);
    	if (ban==null)return 1;
        // Posting to the banner's view runs the visibility change on the UI thread, so this method
        // can return 0 before the change is made.
        ban.GetView().post(new Runnable(){
			public void run()
			{
				try
				{
					ban.GetView().setVisibility(View.VISIBLE);
			    	ban.GetView().requestLayout();
				}
				catch (Exception e) {}
			}
        });
    	return 0;
    }
    public int NevoBannerHide(int handle)
    {
    	final TAWBanner ban = findBanner(handle);
    	if (ban==null)return 1;
        ban.GetView().post(new Runnable(){
			public void run()
			{
				try{ban.GetView().setVisibility(View.INVISIBLE);}catch(Exception e){}
		    }
		});
    	return 0;
    }
    public int NevoBannerRelease(final int handle)
    {
    	final TAWBanner ban = findBanner(handle);
    	if (ban==null)return 1;
    	ban.GetView().post(new Runnable(){
			public void run()
			{
				try{
						ViewGroup parent = (ViewGroup) ban.GetView().getParent();
				    	if (parent != null)parent.removeView(ban.GetView());
						synchronized(m_Handles)
				    	{
				    		// The handle keeps a null entry instead of being removed, so later
				    		// lookups for it log an invalid handle and return null.
				    		m_Handles.put(handle,null);
				    	}
				}
				catch(Exception e){
				}
			}
        });
    	return 0;
    }
    public boolean NevoBannerIsGood(int handle)
    {
    	final TAWBanner ban = findBanner(handle);
    	if (ban==null)return false;
    	return ban.IsGood();
    }
    public boolean NevoBannerIsReady(int handle)
    {
    	final TAWBanner ban = findBanner(handle);
    	if (ban==null)return false;
    	return ban.IsReady();
    }
    /**
     * Logs the handle and a stack trace whenever the map holds no banner for it, then returns
     * null.
     */
    private TAWBanner findBanner(int handle)
    {
    	{
        	final TAWBanner banner;
        	synchronized(m_Handles)
        	{
        		banner = m_Handles.get(handle);
        		if (banner==null)
        		{
        			Log("Invalid handle: "+handle);
        			Log(LoaderAPI.getStackTrace());
        			return null;
        		}
        	}
        	return banner;
        }
    }
}
