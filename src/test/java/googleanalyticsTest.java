import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class googleanalyticsTest
{
	@Test
	public void sessionDispatchesItsHitsWhenStopped() throws Exception
	{
		MarmaladeHost.startGame();
		googleanalytics analytics = new googleanalytics();
		MarmaladeHost.onLoader(() -> {
			analytics.GAStartSession("UA-1-1");
			analytics.GAOpenPage("menu");
			analytics.GALogEvent("level", "won", "castle", 3);
			// 199 is in cents: the transaction total and the item price come out as 1.99 with
			// quantity 1, and then a page hit named after the item follows.
			analytics.GAItemPurchased("gold_pack", 199);
			analytics.GAStopSession();
			return null;
		});
		String log = MarmaladeHost.logOf("GoogleAnalyticsTracker");
		assertEquals("dispatch UA-1-1 page menu\n"
				+ "dispatch UA-1-1 event level/won/castle=3\n"
				+ "dispatch UA-1-1 transaction gold_pack total 1.99\n"
				+ "dispatch UA-1-1 item gold_pack sku gold_pack price 1.99 x1\n"
				+ "dispatch UA-1-1 page gold_pack\n",
				log.substring(log.indexOf('\n') + 1, log.lastIndexOf("session UA-1-1 stopped")));
	}
}
