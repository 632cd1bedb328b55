/*
 * Holds screen coordinates, sizes, font sizes and touch rectangles laid out for a 480 by 320 base
 * screen. The constructor rescales them to the device's pixel size. Horizontal values are
 * multiplied by width/480 and vertical values by height/320, so an instance reflects the display
 * size read at the moment it was built.
 */
package com.abc.mice.android;

import android.content.Context;
import android.graphics.Rect;

public class DynamicConstant {
	
	/**
	 * Base vertical offset used by several initializers below. It is never scaled itself, so after
	 * construction it matters only through the fields derived from it.
	 */
	public int extraY = 15;
	public float notificationStartY = extraY;
	public float pilihMejaFontSize = 20.0f;
	public float roomStartY = 15 + extraY;
	public float cardWidth = 80.0f;
	public float cardHeight = 130.0f;
	public float cardDeltaX = 60.0f;
	public float cardDeltaY = 20.0f;
	public float gameFontSize = 13.0f;
	public float userBalanceStartX = 370.0f;
	public float usernameStartX = 80.0f;
	public float cardStepStartX = 420.0f;
	public float cardStartY = 135 + extraY;
	public float cardStartX = 15.0f;
	public float handRankStartX = 200.0f;
	public float prizeValueStartX = 400.0f;
	/**
	 * Field initializers run in textual order before the constructor body, so this is computed
	 * from unscaled values (150 + 130 + 35 = 315) and then scaled once as a whole.
	 */
	public float statusStartY = cardStartY + cardHeight + 35;
	public float centerY = 190;
	public float centerY2 = 210;
	public float centerX = 140;
	/**
	 * Rect coordinates are ints, so each compound multiplication in the constructor truncates the
	 * float product. For example, with a width of 720, mulX is 1.5 and rectPlay.left 15 becomes
	 * 22.5, stored as 22.
	 */
	public Rect rectBet = new Rect(180,288,250,320);
	public Rect rectFold = new Rect(260,288,324,320);
	public Rect rectPlay = new Rect(15,155,465,315);
	public Rect rectLeft = new Rect(80,extraY,110,30 + extraY);
	public Rect rectRight = new Rect(115,extraY,145,30 + extraY);
	public Rect rectIn = new Rect(155,15 + extraY,185,45 + extraY);
	public Rect rectOut = new Rect(155,50 + extraY,185,80 + extraY);
	public Rect rectMenu = new Rect(155,85 + extraY,185,115 + extraY);
	public Rect rectMenuLobby = new Rect(112,32,368,288);
	
	public DynamicConstant(Context context) {
		// Both factors are read once here, so later changes to the display metrics do not reach
		// this instance's values.
		float mulX = context.getResources().getDisplayMetrics().widthPixels / 480.0f;
		float mulY = context.getResources().getDisplayMetrics().heightPixels / 320.0f;
		handRankStartX*=mulX;
		prizeValueStartX*=mulX;
		usernameStartX*=mulX;
		userBalanceStartX*=mulX;
		cardStartX*=mulX;
		cardStepStartX*=mulX;
		cardDeltaX*=mulX;
		cardWidth*=mulX;
		centerX*=mulX;
		rectBet.left*=mulX;
		rectBet.right*=mulX;
		rectFold.left*=mulX;
		rectFold.right*=mulX;
		rectPlay.left*=mulX;
		rectPlay.right*=mulX;
		rectLeft.left*=mulX;
		rectLeft.right*=mulX;
		rectRight.left*=mulX;
		rectRight.right*=mulX;
		rectIn.left*=mulX;
		rectIn.right*=mulX;
		rectOut.left*=mulX;
		rectOut.right*=mulX;
		rectMenu.left*=mulX;
		rectMenu.right*=mulX;
		rectMenuLobby.left*=mulX;
		rectMenuLobby.right*=mulX;
		roomStartY*=mulY;
		cardStartY*=mulY;
		cardHeight*=mulY;
		cardDeltaY*=mulY;
		statusStartY*=mulY;
		centerY*=mulY;
		centerY2*=mulY;
		pilihMejaFontSize*=mulY;
		gameFontSize*=mulY;
		rectBet.bottom*=mulY;
		rectBet.top*=mulY;
		rectFold.bottom*=mulY;
		rectFold.top*=mulY;
		rectPlay.bottom*=mulY;
		rectPlay.top*=mulY;
		rectLeft.bottom*=mulY;
		rectLeft.top*=mulY;
		rectRight.bottom*=mulY;
		rectRight.top*=mulY;
		rectIn.bottom*=mulY;
		rectIn.top*=mulY;
		rectOut.bottom*=mulY;
		rectOut.top*=mulY;
		rectMenu.bottom*=mulY;
		rectMenu.top*=mulY;
		rectMenuLobby.bottom*=mulY;
		rectMenuLobby.top*=mulY;
		notificationStartY*=mulY;
	}

}
