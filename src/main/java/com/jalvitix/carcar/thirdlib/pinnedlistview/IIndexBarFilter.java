package com.jalvitix.carcar.thirdlib.pinnedlistview;

/**
 * Implementers receive a y coordinate, the list position of a section and its text.
 */
public interface IIndexBarFilter {
	
	public void filterList(float y, int position, String sectionText);
	
}
