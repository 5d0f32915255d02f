/*
 * Shows native Android alert dialogs and short toasts for the engine, each posted to the UI thread
 * through the loader activity. Every dialog method resets the shared volatile flag to -1, builds
 * and shows an AlertDialog whose button and cancel listeners write a result code into that flag,
 * and then either returns at once or, when Modal is 1, polls the flag until a listener has set it.
 * In non-modal mode the listeners also report the chosen code through the native Callback, since
 * the calling method has already returned. Only one dialog's result can be tracked at a time
 * because all methods share the one flag.
 */
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;

/**
*  Utility class used for displaying alerts, dialogs etc
*/

class MarmMessages
{
	/**
	 * Result slot shared between the calling thread and the UI-thread listeners; -1 means no
	 * answer yet. Being volatile lets the polling loops see the UI thread's writes.
	 */
	volatile int flag = 0;
	/**
	 * Implemented natively; receives one of the MSG_ codes when a non-modal dialog is answered.
	 */
	public native void Callback(int returnCode);
	
	/**
	 * Result codes written into flag and passed to Callback; MarmDialogYesNoCancel returns them
	 * directly.
	 */
	static final int MSG_YES = 0;
	static final int MSG_NO = 1;
	static final int MSG_OK = 2;
	static final int MSG_CANCEL = 3;
	
	public boolean MarmDialogYesNo(final String title, final String text, final String yes, final String no, final int Modal)
	{
		// Reset before the dialog is posted so the wait loop below cannot see the answer left by
		// an earlier dialog.
		flag = -1;
		LoaderAPI.getActivity().runOnUiThread(new Runnable(){
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( LoaderAPI.getActivity() );
				builder.setMessage(text)
		    	.setCancelable(false)
		    	.setPositiveButton( yes, new DialogInterface.OnClickListener() {
		    		public void onClick(final DialogInterface di, int id)
		    		{
		    			if (Modal==0)Callback(MSG_YES);
		    			flag = MSG_YES;
					}
		    	});
				builder.setNegativeButton( no, new DialogInterface.OnClickListener() {
		    		public void onClick(final DialogInterface di, int id)
		    		{
						flag = MSG_NO;
						if (Modal==0)Callback(MSG_NO);
					}
		    	});
				if (title!=null && title.length()>0)builder.setTitle(title);
				builder.create().show();
			}
		});
		// Modal mode blocks the caller by yielding to the engine in 50 ms steps until a listener
		// changes flag; with Modal 0 the loop is skipped.
		while(flag == -1 && Modal == 1) 
			LoaderAPI.s3eDeviceYield(50);
		// In non-modal mode flag is still -1 here, so the result is false and the real answer
		// arrives only through Callback.
		return flag == MSG_YES; //false no  true yes
    }
	
	public int MarmDialogYesNoCancel(final String title, final String text, final String yes, final String no, final String cancel, final int Modal)
	{
		flag = -1;
		LoaderAPI.getActivity().runOnUiThread(new Runnable(){
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( LoaderAPI.getActivity() );
				builder.setMessage(text)
		    	.setCancelable(true)
		    	.setPositiveButton( yes, new DialogInterface.OnClickListener() {
		    		public void onClick(final DialogInterface di, int id)
					{
		    			if (Modal==0)Callback(MSG_YES);
		    			flag = MSG_YES;
					}
		    	});
				builder.setNegativeButton( no, new DialogInterface.OnClickListener() {
		    		public void onClick(final DialogInterface di, int id)
					{
						flag = MSG_NO;
						if (Modal==0)Callback(MSG_NO);
					}
		    	});
				builder.setNeutralButton( cancel, new DialogInterface.OnClickListener(){
					public void onClick(final DialogInterface di, int id)
					{
						// Cancel is routed through di.cancel() so that the neutral button and the
						// back key, allowed by setCancelable(true), both end in the
						// OnCancelListener.
						di.cancel();
					}
				});
				builder.setOnCancelListener( new DialogInterface.OnCancelListener(){
					public void onCancel(final DialogInterface di)
					{
						// As on the yes and no paths, Callback runs only when non-modal.
						flag = MSG_CANCEL;
						if (Modal==0)Callback(MSG_CANCEL);
					}
				});
				if (title!=null && title.length()>0)builder.setTitle(title);
				builder.create().show();
			}
		});
		while(flag == -1 && Modal == 1) 
			LoaderAPI.s3eDeviceYield(50);
		// Non-modal calls return -1 here; modal calls return MSG_YES, MSG_NO or MSG_CANCEL.
		return flag; 
    }

	public void MarmDialogOk(final String title, final String text, final String ok, final int Modal)
	{
		flag = -1;
		LoaderAPI.getActivity().runOnUiThread(new Runnable(){
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(LoaderAPI.getActivity() );
				builder.setMessage(text)
		    	.setCancelable(false)
		    	.setPositiveButton( ok, new DialogInterface.OnClickListener() {
		    		public void onClick(final DialogInterface di, int id)
		    		{
		    			if (Modal==0)Callback(MSG_OK);
		    			flag = MSG_OK;
					}
		    	});
				if (title!=null && title.length()>0)builder.setTitle(title);
				builder.create().show();
			}
		});
		// Returns nothing, so a modal call only serves to block until the button is pressed.
		while(flag ==  -1 && Modal ==1) 
			LoaderAPI.s3eDeviceYield(50);
    }

	public boolean MarmDialogOkCancel(final String title, final String text, final String okWord, final String cancelWord, final int modal)
	{
		flag = -1;
		LoaderAPI.getActivity().runOnUiThread(new Runnable(){
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder( LoaderAPI.getActivity() );
				builder.setMessage( text )
					.setCancelable( true )
					.setPositiveButton( okWord, new DialogInterface.OnClickListener()
					{
			    		public void onClick( final DialogInterface di, int id )
			    		{
			    			if (modal == 0)Callback(MSG_OK);
			    			flag = MSG_OK;
						}
			    	});
				builder.setNegativeButton( cancelWord, new DialogInterface.OnClickListener(){
					public void onClick(final DialogInterface di, int id)
					{
						// Hands off to the OnCancelListener, which is also reached by the back
						// key, so both ways of cancelling record MSG_CANCEL.
						di.cancel();
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(final DialogInterface di)
					{
						flag = MSG_CANCEL;
						if (modal == 0)Callback(MSG_CANCEL);
					}
				});
				if (title!=null && title.length()>0)builder.setTitle(title);
				builder.create().show();
			}
		});
		while(flag ==  -1 && modal ==1) 
			LoaderAPI.s3eDeviceYield(50);
		return flag == MSG_OK;
	}
	public void MarmMessage(final String text)
	{
		// Reaches the activity through LoaderActivity.m_Activity rather than LoaderAPI, and never
		// waits for the toast.
		LoaderActivity.m_Activity.runOnUiThread(new Runnable(){
			public void run()
			{
				Toast.makeText(LoaderActivity.m_Activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
};
