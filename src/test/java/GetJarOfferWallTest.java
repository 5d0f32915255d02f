/*
 * Robolectric tests for GetJarOfferWall's buy and check calls. Purchase outcomes are injected by
 * handing GetJar SDK response objects straight to a RewardsReceiver built on Main. Product state
 * is read back both through GetJarCheck and from the GETJAR preferences, where each product is
 * stored under GETJAR_GARBEVEL followed by its name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.garbevel.getjar.GarbevelGetjarFunctions;
import com.garbevel.getjar.RewardsReceiver;
import com.garbevel.mykingdomfortheprincess3.free.Main;
import com.getjar.sdk.response.BlacklistedResponse;
import com.getjar.sdk.response.DeviceUnsupportedResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;

import java.io.Serializable;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetJarOfferWallTest
{
	private Main main;
	private final GetJarOfferWall wall = new GetJarOfferWall();

	@Before
	public void start() throws Exception
	{
		main = MarmaladeHost.startGame();
	}

	private void deliver(Serializable response)
	{
		Bundle result = new Bundle();
		// RewardsReceiver looks for the outcome under the key response; the next line sends it
		// with result code 0.
		result.putSerializable("response", response);
		((ResultReceiver) new RewardsReceiver(main)).send(0, result);
	}

	@Test
	public void buyOpensThePageWhichClosesUnpaid() throws Exception
	{
		// GetJarBuy answers 0. Once the page closes with no purchase, the busy flag is clear and
		// the product still checks as state 0.
		assertEquals(0, (int) MarmaladeHost.onLoader(() -> wall.GetJarBuy("offer-key", "castle_pack", "Castle pack", "More castles", 100)));
		assertFalse(GarbevelGetjarFunctions.mIsBusy);
		assertEquals(0, (int) MarmaladeHost.onLoader(() -> wall.GetJarCheck("castle_pack")));
	}

	@Test
	public void busyReportsOneForEveryProduct()
	{
		// State 1 marks a purchase in progress, during which GetJarCheck answers 1 for any product
		// name. A blacklisted reply clears that, and the other product reads 0 again.
		GarbevelGetjarFunctions.SetProductState(main, "castle_pack", 1);
		assertEquals(1, wall.GetJarCheck("gold_pack"));
		deliver(new BlacklistedResponse(BlacklistedResponse.BlacklistType.DEVICE));
		assertEquals(0, wall.GetJarCheck("gold_pack"));
	}

	@Test
	public void purchaseSuccessStoresStateTwo()
	{
		GarbevelGetjarFunctions.SetProductState(main, "castle_pack", 1);
		deliver(new PurchaseSucceededResponse("castle_pack", "Castle pack", 100, "tx-1"));
		// A successful purchase stores 2 for the bought product, both in preferences and as seen
		// by GetJarCheck.
		assertEquals(2, main.getSharedPreferences("GETJAR", Context.MODE_PRIVATE).getInt("GETJAR_GARBEVELcastle_pack", 0));
		assertEquals(2, wall.GetJarCheck("castle_pack"));
	}

	@Test
	public void unsupportedDeviceClearsBusyAndStoresNothing()
	{
		HashMap<String, String> metadata = new HashMap<String, String>();
		metadata.put("model", "robolectric");
		// Whether or not metadata is present, an unsupported-device reply clears the busy flag and
		// writes no state key.
		for (Serializable refusal : new Serializable[] {new DeviceUnsupportedResponse(metadata), new DeviceUnsupportedResponse(null)})
		{
			GarbevelGetjarFunctions.SetProductState(main, "castle_pack", 1);
			deliver(refusal);
			assertFalse(GarbevelGetjarFunctions.mIsBusy);
			assertFalse(main.getSharedPreferences("GETJAR", Context.MODE_PRIVATE).contains("GETJAR_GARBEVELcastle_pack"));
		}
	}
}
