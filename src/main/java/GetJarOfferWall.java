/*
 * Lets native code check a product's state and start its purchase through the static
 * GarbevelGetjarFunctions helpers, using the loader's current activity.
 */
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.garbevel.getjar.GarbevelGetjarFunctions;

import java.util.HashMap;
import java.util.Map;

class GetJarOfferWall
{
	protected static Map<String, Boolean> mIsBusy = new HashMap<String, Boolean>();
	
	/**
	 * Returns 0 when no activity is available; otherwise returns the state the helper reports for
	 * the product.
	 */
	public int GetJarCheck(final String prod_id)
	{
		LoaderActivity Activity = LoaderAPI.getActivity();
		if (Activity == null)
		{
			return 0;
		}

		return GarbevelGetjarFunctions.GetProductState(Activity, prod_id);
	}
	
	public int GetJarBuy(final String offer_id,final String prod_id,
			final String prod_name, final String prod_desc, final int prod_price)
	{
		// Returns 1 without acting when there is no activity; otherwise sets the product state to
		// 1 before GetJarShow is called, and returns 0.
		LoaderActivity Activity = LoaderAPI.getActivity();
		if (Activity == null)
		{
			return 1;
		}
		
		GarbevelGetjarFunctions.SetProductState(Activity,prod_id,1);
		Log.i("GETJAR", "GarbevelGetjarLayerActivity startActivity");
		
		GarbevelGetjarFunctions.GetJarShow(offer_id,Activity,prod_id,prod_name,prod_desc,prod_price);
		return 0;
	}
}
