/*
 * Serializable holder for one picked place: a text description, an AMap LatLng point and an
 * airport flag.
 */
package com.jalvitix.carcar.ui.car.model;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

public class LocationInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String description;
	private LatLng point;
	private boolean isAirport;
	

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public LatLng getPoint() {
		return point;
	}
	public void setPoint(LatLng point) {
		this.point = point;
	}


	public boolean isAirport() {
		return isAirport;
	}


	public void setIsAirport(boolean isAirport) {
		this.isAirport = isAirport;
	}
	/**
	 * Resets to an empty state: description becomes an empty string rather than null, point
	 * becomes null and the airport flag false.
	 */
	public void clear(){
		description="";
		point=null;
		isAirport=false;
	}
	
	
}
