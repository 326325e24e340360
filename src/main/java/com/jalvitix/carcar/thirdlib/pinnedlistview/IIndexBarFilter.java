package com.jalvitix.carcar.thirdlib.pinnedlistview;

/**
 * Implementers receive a y coordinate, an int bound and section text.
 */
public interface IIndexBarFilter {
	
	public void filterList(float y, int max, String sectionText);
	
}
