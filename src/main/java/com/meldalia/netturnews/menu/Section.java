/*
 * Keeps an ordered, growable list of SectionItem entries, where addSectionItem builds each item
 * from the given fields and appends it at the end.
 */
package com.meldalia.netturnews.menu;

import java.util.ArrayList;
import java.util.List;

public class Section {
	private List<SectionItem> sectionItems;
	
	public Section() {
		sectionItems = new ArrayList<SectionItem>();
	}
	
	public void addSectionItem(byte id, String title, int icon, int functionality, int dividerColor,
			boolean isActive, boolean isShifted) {
		
		sectionItems.add(new SectionItem(id, title, icon, functionality, dividerColor, isActive, isShifted));
	}

	public List<SectionItem> getSectionItems() {
		// Returns the list itself, so changes a caller makes to it change this section.
		return sectionItems;
	}

	public void setSectionItems(List<SectionItem> sectionItems) {
		this.sectionItems = sectionItems;
	}
}
