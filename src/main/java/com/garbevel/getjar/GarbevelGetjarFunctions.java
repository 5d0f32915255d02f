/*
 * Opens a GetJar purchase page for one product and tracks purchase state per product id. mIsBusy
 * is a process-wide flag that is set while a purchase is in progress and cleared here or by
 * RewardsReceiver. Other states are stored in the private "GETJAR" SharedPreferences.
 * GetProductState reports 1 while busy, and otherwise the stored value.
 */
package com.garbevel.getjar;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;

public class GarbevelGetjarFunctions 
{
	public static boolean mIsBusy = false;
	/**
	 * Always returns 0; any exception from the GetJar calls is logged and swallowed, and results
	 * arrive later through the RewardsReceiver given to the context.
	 */
	public static int GetJarShow(String key, Context context, String ProductId, String name, String label, int CurrencyAmount)
	{
		try {
			Log.i("GETJAR", "GarbevelGetjarLayerActivity.GetJarShow");
		    GetJarContext Jarcontext = GetJarManager.createContext(key, context, new RewardsReceiver(context));
		    GetJarPage page = new GetJarPage(Jarcontext);
		    page.setProduct(ProductId, name, label, CurrencyAmount);
		    page.showPage();
		} catch (Exception e) {
			Log.e("GETJAR", "OfferWall Error");
			e.printStackTrace();
		}
		return 0;
	}
	
	static public void SetProductState(Context context, String productId, int State)
	{
		
		
		Context contextGlobal = context.getApplicationContext(); 
		
		if(contextGlobal != null)
		{
			if(State == 1)	//begin purchasing
			{
				// State 1 lives only in memory, so it is never written to preferences and is lost
				// when the process ends.
				mIsBusy = true; 
			}
			else	//stop of purchasing
			{
				// Any state other than 1 clears the busy flag and is persisted under
				// "GETJAR_GARBEVEL" + productId.
				mIsBusy = false;
				SharedPreferences prefs = contextGlobal.getSharedPreferences("GETJAR",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("GETJAR_GARBEVEL" + productId , State);
				editor.commit();
			}
		}
		
	}
	static public int GetProductState(Context context, String productId)
	{
		Context contextGlobal = context.getApplicationContext(); 
        if(contextGlobal == null)
        {
        	// 0 is also what a product with nothing stored reads as.
        	return 0;
        }
        
        // The busy flag is not per product: while it is set, every product id reads as 1.
        if(mIsBusy == true)
        	return 1;
        
        SharedPreferences prefs = contextGlobal.getSharedPreferences("GETJAR",Context.MODE_PRIVATE);
		return prefs.getInt("GETJAR_GARBEVEL" + productId, 0);
	}
}
