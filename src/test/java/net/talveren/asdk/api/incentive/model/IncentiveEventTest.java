/*
 * Checks that an IncentiveEvent's text form names seven of its fields, leaving out ctime and the
 * payload id even though both are set.
 */
package net.talveren.asdk.api.incentive.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IncentiveEventTest
{
	@Test
	public void textFormNamesItsFields()
	{
		IncentiveEvent event = new IncentiveEvent();
		event.setId("ev1");
		event.setAppId("app7");
		event.setFromUserId("u1");
		event.setToUserId("u2");
		event.setPayloadType(3);
		event.setDelivered(1);
		event.setPayload("gold");
		event.setCtime("2026-01-01");
		event.setIncentiveEventPayloadId("p9");
		assertEquals("{id:ev1,appId:app7,fromUserId:u1,toUserId:u2,payloadType:3,delivered:1,payload:gold}", event.toString());
	}
}
