/*
 * Data holder for a route estimate's distance and travel time.
 */
package com.jalvitix.carcar.webservice.Response;

import com.jalvitix.carcar.webservice.BaseResponse;

/**
 * Route estimate: distance in km, time in milliseconds.
 */
public class CompareDistanceResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private double distance;
	/**
	 * Milliseconds as a long; for example, 90 minutes is 5400000.
	 */
	private long time;

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
