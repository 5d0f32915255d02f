/*
 * Plain data holder for one incentive event, with a getter and setter for each of its ten fields
 * and a compact toString.
 */
package net.talveren.asdk.api.incentive.model;

public class IncentiveEvent
{
	
	/**
	 * Fields use snake_case names while accessors use camelCase; getId and setId map to
	 * incentive_event_id.
	 */
	private int delivered;
	private int payload_type;
	private String to_user_id;
	private String from_user_id;
	private String payload;
	private String app_id;
	private String incentive_event_id;
	private String incentive_event_payload_id;
	
	/**
	 * ctime and mtime are kept as strings and are neither parsed nor checked.
	 */
	private  String ctime;
	private String mtime;
	/**
	 * Leaves the ints at 0 and every string null until the setters run.
	 */
	public IncentiveEvent()
	{
		
	}
	
	public String getPayload() 
	{
		return payload;
	}
	public void setPayload(String payload) 
	{
		this.payload = payload;
	}
	public int getDelivered() 
	{
		return delivered;
	}
	public void setDelivered(int delivered) 
	{
		this.delivered = delivered;
	}
	public int getPayloadType() 
	{
		return payload_type;
	}
	public void setPayloadType(int payloadType)
	{
		this.payload_type = payloadType;
	}
	public String getToUserId() 
	{
		return to_user_id;
	}
	public void setToUserId(String toUserId) 
	{
		this.to_user_id = toUserId;
	}
	public String getFromUserId() 
	{
		return from_user_id;
	}
	public void setFromUserId(String fromUserId) 
	{
		this.from_user_id = fromUserId;
	}
	public String getAppId()
	{
		return app_id;
	}
	
	public void setAppId(String appId) 
	{
		this.app_id = appId;
	}
	
	public String getId() 
	{
		return incentive_event_id;
	}
	
	public void setId(String id) 
	{
		this.incentive_event_id = id;
	}
	
	public String getIncentiveEventPayloadId() 
	{
		return incentive_event_payload_id;
	}
	
	public void setIncentiveEventPayloadId(String incentiveEventPayloadId) 
	{
		this.incentive_event_payload_id = incentiveEventPayloadId;
	}	
	
	public String getCtime() 
	{
		return ctime;
	}
	
	public void setCtime(String ctime) 
	{
		this.ctime = ctime;
	}
	
	public String getMtime() 
	{
		return mtime;
	}
	
	public void setMtime(String mtime) 
	{
		this.mtime = mtime;
	}	
	
	public String toString() 
	{
		// Includes seven of the ten fields, leaving out incentive_event_payload_id, ctime and
		// mtime; null strings print as "null", e.g. {id:null,appId:null,...}.
		String stringRep = "{" +
			"id:" + incentive_event_id +
			",appId:" + app_id +
			",fromUserId:" + from_user_id +
			",toUserId:" + to_user_id +
			",payloadType:" + payload_type +
			",delivered:" + delivered +
			",payload:" + payload +
			"}";
		return stringRep;
	}	
}
