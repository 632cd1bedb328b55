/*
 * Keeps shared game state in one eagerly created instance: the current User, a selected index into
 * a list of card ranks, bet strings, hand-ranking labels, bonus amounts, card-animation codes and
 * a few display flags. getInstance and getGameData return the same static object, and setGameData
 * swaps that object for every later caller. colokanLeft and colokanRight step the selected index
 * with wraparound. getStringColokan and findColokan convert between that index and a one-character
 * rank label.
 */
package com.abc.mice.android;

import com.abc.mice.android.model.User;

public class GameData
{
	private static GameData gameData = new GameData();
	private int displayCard = 7;
	/**
	 * Index into arrayColokan, valid from 0 to length-1. setColokan does not check the range, and
	 * getStringColokan indexes the array directly with it.
	 */
	private int colokan = 0;
	private User user = null;
	private String[] arrayColokan = {"A","2","3","4","5","6","7","8","9","10","J","Q","K"};
	private String[] arrayCardAnimation = {"XH",null,"XS",null,"KH","KS","KD"};
	private String[] arrayBet = {"0","","",""};
	private boolean animationCard = true;
	private boolean black = false;
	private String notification;
	private float posX;
	private String[] arrayHandRanking = {
			"R O Y A L   F L U S H",
			"5  O F  A   K I N D",
			"S T R   F L U S H",
			"4  O F  A   K I N D",
			"F U L L   H O U S E",
			"F L U S H",
			"S T R A I G H T",
			"3  O F  A   K I N D",
			"2  P A I R  ( 1 0  P A I R )",
			"A C E   P A I R"
	};
	private String[] arrayBonus = {"10000","4000","2000","1000","0"};
	
	public static GameData getInstance() {
		return gameData;
	}
	
	private GameData() {
		
	}
	
	/**
	 * Returns the label for the selected index, turning "10" into "T" so each default label is one
	 * character. For example, index 9 gives "T" and index 12 gives "K".
	 */
	public String getStringColokan()
	{
		String ret = arrayColokan[colokan];
		if (ret.equals("10"))
			ret = "T"; 
		return ret;
	}
	
	/**
	 * Reverses getStringColokan by mapping "T" back to "10" before the linear search. An unmatched
	 * string returns 0, the same result as "A", and a null argument throws on the first equals
	 * call.
	 */
	public int findColokan(String string)
	{
		if (string.equals("T"))
			string = "10";
		
		for (int i=0;i<arrayColokan.length;i++)
		{
			if (arrayColokan[i].equals(string))
				return i;
		}
		return 0;
	}

	public static GameData getGameData() {
		return gameData;
	}
	
	/**
	 * Replaces the shared instance for later static lookups. References that callers already hold
	 * keep pointing at the old object.
	 */
	public static void setGameData(GameData gameData) {
		GameData.gameData = gameData;
	}
	
	public int getDisplayCard() {
		return displayCard;
	}
	
	public void setDisplayCard(int displayCard) {
		this.displayCard = displayCard;
	}
	
	public User getUser() {
		return user;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	/**
	 * Array getters return the stored arrays themselves, so writes through the returned reference
	 * change this shared state.
	 */
	public String[] getArrayColokan() {
		return arrayColokan;
	}

	public void setArrayColokan(String[] arrayColokan) {
		this.arrayColokan = arrayColokan;
	}

	public String[] getArrayBet() {
		return arrayBet;
	}

	public void setArrayBet(String[] arrayBet) {
		this.arrayBet = arrayBet;
	}

	public String[] getArrayHandRanking() {
		return arrayHandRanking;
	}

	public void setArrayHandRanking(String[] arrayHandRanking) {
		this.arrayHandRanking = arrayHandRanking;
	}

	public String[] getArrayBonus() {
		return arrayBonus;
	}

	public void setArrayBonus(String[] arrayBonus) {
		this.arrayBonus = arrayBonus;
	}

	public void setColokan(int colokan) {
		this.colokan = colokan;
	}

	public boolean isAnimationCard() {
		return animationCard;
	}

	public void setAnimationCard(boolean animationCard) {
		this.animationCard = animationCard;
	}

	public int getColokan() {
		return colokan;
	}
	
	/**
	 * Steps forward with wraparound: from 12 ("K") it returns to 0 ("A").
	 */
	public void colokanRight()
	{
		colokan = colokan == arrayColokan.length-1 ? 0 : colokan+1;
	}
	
	/**
	 * Steps back with wraparound: from 0 it goes to the last index, which is 12 with the default
	 * array.
	 */
	public void colokanLeft()
	{
		colokan = colokan == 0 ? arrayColokan.length-1 : colokan-1;
	}

	public String[] getArrayCardAnimation() {
		return arrayCardAnimation;
	}

	public void setArrayCardAnimation(String[] arrayCardAnimation) {
		this.arrayCardAnimation = arrayCardAnimation;
	}

	public boolean isBlack() {
		return black;
	}

	public void setBlack(boolean black) {
		this.black = black;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

}
