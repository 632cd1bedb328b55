/*
 * Holds a titled group of rooms as an integer from/to pair plus two colour integers. toString
 * returns only the title, so printing the object shows just that text.
 */
package com.abc.mice.android.model;

public class GroupRoom{
	
	private String groupRoomTitle;
	private int groupRoomFrom;
	private int groupRoomTo;
	private int color1;
	private int color2;
	
	/**
	 * Leaves the title null and all integers 0, so toString returns null until a title is set.
	 */
	public GroupRoom() {
		
	}
	
	/**
	 * The colours stay 0 unless set afterwards, and from and to are stored exactly as given.
	 */
	public GroupRoom(String groupRoomTitle, int groupRoomFrom, int groupRoomTo) {
		this.setGroupRoomTitle(groupRoomTitle);
		this.setGroupRoomFrom(groupRoomFrom);
		this.setGroupRoomTo(groupRoomTo);
	}

	@Override
	public String toString(){
		return groupRoomTitle;
	}
	
	public String getGroupRoomTitle() {
		return groupRoomTitle;
	}
	public void setGroupRoomTitle(String groupRoomTitle) {
		this.groupRoomTitle = groupRoomTitle;
	}


	public int getGroupRoomFrom() {
		return groupRoomFrom;
	}


	public void setGroupRoomFrom(int groupRoomFrom) {
		this.groupRoomFrom = groupRoomFrom;
	}


	public int getGroupRoomTo() {
		return groupRoomTo;
	}


	public void setGroupRoomTo(int groupRoomTo) {
		this.groupRoomTo = groupRoomTo;
	}


	public int getColor1() {
		return color1;
	}


	public void setColor1(int color1) {
		this.color1 = color1;
	}


	public int getColor2() {
		return color2;
	}


	public void setColor2(int color2) {
		this.color2 = color2;
	}
	
}
