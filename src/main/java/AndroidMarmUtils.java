/*
 * Bridges native game code to Android services through the Marmalade loader's activity: string
 * resources looked up by name, a yes/no dialog whose answer the calling thread waits for, a screen
 * wake lock held across calls in mWakeLock, int and string values kept in the "UtilsPrefs" shared
 * preferences file, the display's DPI, and the app's version name. The methods stand alone except
 * in two places. MarmUtilsWakeLock must come before MarmUtilsWakeUnlock. DialogBox's button
 * callbacks run on the OS thread and reach the caller only through the volatile flag.
 */
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;

class AndroidMarmUtils
{
    public AndroidMarmUtils() 
    {
    }

	public  String  GetStringResource(String Name)
    	{
    		// Resolves the resource id from its name in the app's own package; getIdentifier
    		// yields 0 when no string has that name, and getString then throws rather than
    		// returning a default.
    		int resId = LoaderActivity.m_Activity.getResources().getIdentifier(Name, "string", 
                                                             LoaderActivity.m_Activity.getPackageName());
        String textResource = LoaderActivity.m_Activity.getResources().getString( resId );
	    	return textResource;
    	}
    

    /**
     * Dialog result shared between the caller and the OS thread: 2 means still open, 0 the
     * positive button, 1 the negative one; volatile so the polling loop sees the listener's write.
     */
    volatile int flag = 0;
    public int DialogBox(final String Title, final String Text, final String YesText, final String NoText)
    {
		// Set before the dialog is posted so the wait below cannot see a stale 0 or 1 left by an
		// earlier call.
		flag = 2;
		LoaderAPI.getActivity().LoaderThread().runOnOSThread(
		    new Runnable() 
		    {
		        public void run()
		    	{
		            AlertDialog.Builder builder = new AlertDialog.Builder(LoaderAPI.getActivity());
		            builder.setMessage(Text)
		                .setCancelable(false)
		                .setPositiveButton(YesText, new DialogInterface.OnClickListener()
		                {
		                    public void onClick(DialogInterface dialog, int id) 
		                    {
		                        flag = 0;
		                    }
		                });
                     // An empty NoText gives a one-button dialog that cannot be cancelled, so the
                     // only possible result is then 0.
                     if(NoText.length()>0) {
		                builder.setNegativeButton(NoText, new DialogInterface.OnClickListener(){
		                    public void onClick(DialogInterface dialog, int id) 
		                    {
		                        flag = 1;
		                        dialog.cancel();
		                    }
		                });
                     }
                     if(Title.length()>0)
                           builder.setTitle(Title);

		            AlertDialog alert = builder.create();
		            alert.show();
		        }
		    });

	    // Blocks the calling thread, yielding to the loader 50 ms at a time, until a button
	    // listener moves the flag off 2.
	    while(flag==2) 
	    	LoaderAPI.s3eDeviceYield(50);
	    	
	    return flag;
    }

    
	  PowerManager.WakeLock mWakeLock = null;
    public void MarmUtilsWakeLock()
    {
    	// The null check makes repeated calls harmless: at most one lock is held, and
    	// MarmUtilsWakeUnlock releases it and clears the field so the next call acquires a fresh
    	// one.
    	if( mWakeLock == null ) {
        	final PowerManager pm = (PowerManager) LoaderAPI.getActivity().getSystemService(Context.POWER_SERVICE);
        	mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");
        	mWakeLock.acquire();
    	}
    }
    
    public void MarmUtilsWakeUnlock()
    {
    	if( mWakeLock != null ) {
    		mWakeLock.release();
    		mWakeLock = null;
    	}
    }
    
	/**
	 * Both getters fall back to a default when the key was never stored: 0 here, the empty string
	 * for strings.
	 */
	public int MarmUtilsGetSharedInt(String Name)
	{
        SharedPreferences settings = LoaderAPI.getActivity().getSharedPreferences("UtilsPrefs", Context.MODE_PRIVATE);
        return (settings.getInt(Name, 0));
	}
	public String MarmUtilsGetSharedString(String Name)
	{
        SharedPreferences settings = LoaderAPI.getActivity().getSharedPreferences("UtilsPrefs", Context.MODE_PRIVATE);
        return (settings.getString(Name, ""));
	}
	public void MarmUtilsSetSharedInt(String Name, int Value)
	{
        SharedPreferences settings = LoaderAPI.getActivity().getSharedPreferences("UtilsPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(Name, Value);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
	}
	public void MarmUtilsSetSharedString(String Name, String Value)
	{
        SharedPreferences settings = LoaderAPI.getActivity().getSharedPreferences("UtilsPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Name, Value);
        editor.commit();
	}
    
    public int  MarmUtilGetXDPI()
    {
        // Any exception while reading the metrics yields -1 in place of a DPI; otherwise the float
        // DPI is truncated, e.g. 320.6 becomes 320.
        try {
        	DisplayMetrics outMetrics = new DisplayMetrics();
	        LoaderActivity.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	        return (int)outMetrics.xdpi;
        } catch(Exception ex) {
        	return -1;
        }
    }

    public int  MarmUtilGetYDPI()
    {
        try {
        	DisplayMetrics outMetrics = new DisplayMetrics();
	        LoaderActivity.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
	        return (int)outMetrics.ydpi;
        } catch(Exception ex) {
        	return -1;
        }
    }
    
    public String MarmUtilsGetVersionString() {
        String pkgName = LoaderActivity.m_Activity.getPackageName();
        // Returned unchanged only if the package manager cannot find this package; otherwise
        // replaced by the manifest's versionName, which may itself be null.
        String version = "0.9";
        try {
            PackageInfo appInfo = LoaderActivity.m_Activity.getPackageManager().getPackageInfo(pkgName, 0);
            version = appInfo.versionName;
        } catch(PackageManager.NameNotFoundException ex) {}
        return version;
    }
}
