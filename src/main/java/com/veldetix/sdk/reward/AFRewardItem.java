package com.veldetix.sdk.reward;

/** An in-app item that a rewarded ad grants, as the ad server sent it. */
public class AFRewardItem {
	public String name;
	public int quantity;
	public String securityToken;
	public String uniqueValue;
}
