import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;
import com.ideaworks3d.marmalade.LoaderAPI;

/**
*  Google Analytics
*/
class googleanalytics 
{
	GoogleAnalyticsTracker tracker;

	/**
	 * Must run before the other tracker methods, which use tracker without a null check.
	 */
	public void GAStartSession(String accountID) 
	{
		tracker = GoogleAnalyticsTracker.getInstance();
        final int dispatchPeriod = 2;
        
        // Start a new session with an id of "UA-XXXXXXXX-X" and  
        // wait 2 seconds before dispatching each batch of hits.
        tracker.startNewSession(accountID, dispatchPeriod, LoaderAPI.getActivity());
	}
	
    public void GAStopSession()
    {
    	tracker.dispatch();
    	tracker.stopSession();
    }
    
    /**
     * Price is in cents, e.g. 199 is recorded as 1.99. ItemID serves as the transaction ID, the
     * SKU and the page view.
     */
    public void GAItemPurchased(String ItemID, int Price)
    {
		Transaction transaction = new Transaction.Builder(
				/* String transactionID */ ItemID,
				/* double total         */ Price/100.0
			).build();
		
		tracker.addTransaction(transaction);
		
		Item item = new Item.Builder(
		        /* String transactionID  */ ItemID,
		        /* String ItemSKU        */ ItemID,
		        /* double unitPrice      */ Price/100.0,
		        /* long   quantity       */ 1L
		    ).build();

		tracker.addItem(item);
	    tracker.trackTransactions();

		tracker.trackPageView(ItemID);
    }

	public void GAOpenPage(String ItemID)
	{
		tracker.trackPageView(ItemID);
	}
	
	public void GALogEvent(String category, String event, String label, int value)
	{
		tracker.trackEvent(category, event, label, value);
	}
}
