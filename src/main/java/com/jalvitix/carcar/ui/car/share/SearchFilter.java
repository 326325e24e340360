/*
 * Serializable set of filter choices passed between CarShareSearchDetailActivity and
 * CarPoolFilterActivity under the "filter" extra; a null allowFree, sureGo, lugNumber or maxNumber
 * means that test is skipped.
 */
package com.jalvitix.carcar.ui.car.share;

import java.io.Serializable;

public class SearchFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer allowFree;
	/**
	 * A value of 1 keeps orders whose departure_carpool_num is 1; any other value keeps the rest.
	 */
	private Integer sureGo;
	private Integer lugNumber;
	/**
	 * Orders must have strictly more available seats than this.
	 */
	private Integer maxNumber;
	/**
	 * Time-of-day window in milliseconds after midnight, with the start included and the end
	 * excluded; it is applied whenever startTime is set.
	 */
	private Long startTime;
	private Long endTime;
	
	public Integer getAllowFree() {
		return allowFree;
	}
	public void setAllowFree(Integer allowFree) {
		this.allowFree = allowFree;
	}
	public Integer getSureGo() {
		return sureGo;
	}
	public void setSureGo(Integer sureGo) {
		this.sureGo = sureGo;
	}
	public Integer getLugNumber() {
		return lugNumber;
	}
	public void setLugNumber(Integer lugNumber) {
		this.lugNumber = lugNumber;
	}
	public Integer getMaxNumber() {
		return maxNumber;
	}
	public void setMaxNumber(Integer maxNumber) {
		this.maxNumber = maxNumber;
	}
	public Long getStartTime() {
		return startTime;
	}
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	public Long getEndTime() {
		return endTime;
	}
	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	
}
