/*
 * Response model with a reward-point total and a URL, both kept as strings that start empty rather
 * than null.
 */
package com.veldania.souyue.module;

public class MyPoints extends ResponseObject {
	private String totalRewardPoint = "";
	private String url = "";
	public String getTotalRewardPoint() {
		return totalRewardPoint;
	}
	public void setTotalRewardPoint(String totalRewardPoint) {
		this.totalRewardPoint = totalRewardPoint;
	}

	public MyPoints() {
		super();
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
