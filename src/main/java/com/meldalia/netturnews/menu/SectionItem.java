/*
 * Holds the display and state data for one menu entry: id, title, icon resource, counter text and
 * visibility, functionality kind, divider color and the active and shifted flags, each exposed
 * through plain getters and setters.
 */
package com.meldalia.netturnews.menu;

public class SectionItem {

	/**
	 * Values for functionality; the constructor overwrites the FUNCTIONAL_ITEM default with
	 * whatever it is given, and nothing limits it to these two.
	 */
	public static final int FUNCTIONAL_ITEM = 0;
	public static final int SETTINGS_ITEM = 1;

	private byte id;
	private String title;
	private int icon;
	/**
	 * The counter is stored as text, starting at "0" and hidden until setCounterVisibility(true)
	 * is called.
	 */
	private String count = "0";
	private boolean isCounterVisible = false;
	private int functionality = FUNCTIONAL_ITEM;
	private int dividerColor;
	private boolean isActive;
	private boolean isShifted =false;
	
	public SectionItem(byte id, String title, int icon, int functionality, int dividerColor,
			boolean isActive, boolean isShifted) {
		
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.functionality = functionality;
		setDividerColor(dividerColor);
		setActive(isActive);
		setShifted(isShifted);
	}

	/**
	 * Returns the byte id widened to long, so the result always lies in the byte range -128 to
	 * 127.
	 */
	public long getId() {
		return this.id;
	}

	public void setId(byte id) {
		this.id = id;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon() {
		return this.icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean getCounterVisibility() {
		return this.isCounterVisible;
	}

	public void setCounterVisibility(boolean isCounterVisible) {
		this.isCounterVisible = isCounterVisible;
	}

	public String getCount() {
		return this.count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getFunctionality() {
		return functionality;
	}

	public void setFunctionality(int functionality) {
		this.functionality = functionality;
	}

	public int getDividerColor() {
		return dividerColor;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public boolean isShifted() {
		return isShifted;
	}

	public void setShifted(boolean isShifted) {
		this.isShifted = isShifted;
	}
}
