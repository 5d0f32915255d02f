/*
 * Receives GetJar SDK results as a Bundle and maps each response object onto the shared purchase
 * state in GarbevelGetjarFunctions. The bundle's values are scanned in key-set order. A successful
 * purchase stores state 2 for its product id, while close, blacklist, unsupported-device and
 * unrecognized responses clear mIsBusy. Every branch logs through the SDK Logger. A success or
 * close response ends the scan, so values after it are not looked at.
 */
package com.garbevel.getjar;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.getjar.sdk.response.BlacklistedResponse;
import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.DeviceUnsupportedResponse;
import com.getjar.sdk.response.PurchaseResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.getjar.sdk.utilities.Logger;

import java.util.Map;

public class RewardsReceiver extends ResultReceiver
{
	 /**
	  * Used to reach SharedPreferences when a purchase succeeds.
	  */
	 Context context;
	 Logger log = new Logger(this);
    public RewardsReceiver(Context context)
    {
        // No Handler is given, so results are not posted to a particular thread's looper.
        super(null);
        this.context = context;
    }

    @Override   
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
    	for (String key : resultData.keySet())
    	{
    	    Object o = resultData.get(key);
    	    if (o instanceof PurchaseSucceededResponse)
    	    {
    	        PurchaseSucceededResponse purchaseSucceeded = (PurchaseSucceededResponse) o;
    	        String productName = purchaseSucceeded.getProductName();
    	        long itemCost = purchaseSucceeded.getAmount();

    	        log.debug("onReceiveResult() -- OK: PurchaseSucceededResponse success (productName=" + productName + ", amount=" + itemCost + ", transactionId=" + purchaseSucceeded.getTransactionId() + ")");
    	        
    	        String productId = purchaseSucceeded.getProductId();
    	        // State 2 is written to preferences under the product id and outlasts the process,
    	        // unlike the in-memory busy state 1.
    	        GarbevelGetjarFunctions.SetProductState(context, productId, 2);
    	        GarbevelGetjarFunctions.mIsBusy = false;
    	        break;	    	    	
    	    }
    	    else if (o instanceof BlacklistedResponse)
    	    {
    	    	// Unlike success and close, a blacklist response does not stop the loop, so later
    	    	// values in the bundle are still handled.
    	    	GarbevelGetjarFunctions.mIsBusy = false;
    	    	log.debug(String.format("Callback from the GetJar SDK [%1$s] [%2$s]", o.getClass().getName(), ((BlacklistedResponse)o).getBlacklistType().name()));
    	    }
    	    else if (o instanceof CloseResponse)
    	    {
    	    	GarbevelGetjarFunctions.mIsBusy = false;
    	    	log.debug(String.format("Callback from the GetJar SDK [%1$s]", o.getClass().getName()));
    	    	break;
    	    }
    	    else if (PurchaseResponse.class.isAssignableFrom(o.getClass()))
    	    {
    	    	log.debug(String.format("Callback from the GetJar SDK [%1$s] [itemCost:%2$d itemId:%3$s itemName:%4$s transactionId:%5$s]",
    	    			o.getClass().getName(),
    	    			((PurchaseResponse)o).getAmount(),
    	    			((PurchaseResponse)o).getProductId(),
    	    			((PurchaseResponse)o).getProductName(),
    	    			((PurchaseResponse)o).getTransactionId()
    	    			));
    	    }
    	    else if (o instanceof DeviceUnsupportedResponse)
    	    {
    	    	GarbevelGetjarFunctions.mIsBusy = false;
    	    	// Each metadata entry becomes a CRLF-separated key=value line after a
    	    	// deviceMetadata header; null metadata logs an empty suffix.
    	    	StringBuilder builder = new StringBuilder();
    	    	
    	    	Map<String, String> deviceMetaData = ((DeviceUnsupportedResponse)o).getDeviceMetadata();
    			if (null != deviceMetaData)
    			{
    				builder.append("\r\n");
    				builder.append("deviceMetadata:");
    				
    				for  (String metaDataKey : deviceMetaData.keySet())
    				{
    					builder.append("\r\n");
    					builder.append(metaDataKey);
    					builder.append("=");
    					builder.append(deviceMetaData.get(metaDataKey));
    				}
    			}
    	    	
    	    	log.debug(String.format("Callback from the GetJar SDK [%1$s] [%2$s]", 
    	    			o.getClass().getName(),
    	    			builder.toString()
    	    			));
    	    }
    		else
    		{
    			// Unknown types also clear the busy flag, so GetProductState falls back to the
    			// stored value.
    			GarbevelGetjarFunctions.mIsBusy = false;
    			log.debug(String.format("Callback from the GetJar SDK received unrecognized type [%1$s]", o.getClass().getName()));
    		}
    	}
    }
}
