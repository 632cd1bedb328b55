/*
 * Builds one fixed table of 54 Card objects and converts between cards, their rank-plus-suit
 * names, table indexes and one-character codes. The table holds suits S, H, D, C in that order
 * with ranks 2 to A in each suit, then two X cards, and mapCard maps each name to its index. The
 * one-character codes let a list of cards travel as a short string, with '?' standing for a null
 * card.
 */
package com.abc.mice.desktop;

import com.abc.mice.android.model.Card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardFactory {
	/**
	 * Position in this list is a card's value: index = suit position * 13 + rank position, so "AS"
	 * is 12 and "2H" is 13.
	 */
	public static List<Card> listCard = null;
	/**
	 * Same Card instances as listCard, but without the two X cards.
	 */
	public static List<Card> listPure = null;
	public static Map<String, Integer> mapCard = null;

	static {
		initListCard();
	}

	public static Card getCardByName(String s) {
		initListCard();
		Integer c = mapCard.get(s);
		return (c != null && c >= 0 && c < listCard.size()) ? listCard
				.get(c) : null;
	}

	private static synchronized void initListCard() {
		if (listCard == null) {
			listCard = new ArrayList<Card>();
			listPure = new ArrayList<Card>();
			mapCard = new HashMap<String, Integer>();
			String rank = "23456789TJQKA";
			String suit = "SHDC";
			for (int i = 0; i < suit.length(); i++)
				for (int j = 0; j < rank.length(); j++) {
					Card card = new Card("" + rank.charAt(j), ""
							+ suit.charAt(i));
					listCard.add(card);
					listPure.add(card);
				}
			
			listCard.add(new Card("X", "S"));
			listCard.add(new Card("X", "H"));
			
			for (int i = 0; i < listCard.size(); i++) {
				Card c = listCard.get(i);
				mapCard.put(c.getRank() + c.getSuit(), i);
			}
		}
	}

	public static char alphaFromCard(Card c) {
		int x = valueFromCard(c);
		// Indexes 0-25 map to 'A'-'Z', 26-51 to 'a'-'z' and 52 up to digits: "AS" (12) gives 'M',
		// "2D" (26) gives 'a' and "XH" (53) gives '1'.
		return (x >= 0 && x <= 25) ? (char) (x + 'A')
				: ((x >= 26 && x <= 51) ? (char) (x - 26 + 'a')
						: (char) (x - 52 + '0'));
	}

	public static int valueFromCard(Card c) {
		initListCard();
		return mapCard.get(c.getRank() + c.getSuit());
	}

	public static Card createCardByValue(int x) {
		initListCard();
		return (x >= 0 && x < listCard.size()) ? listCard.get(x) : null;
	}

	public static Card createCardByAlpha(char x) {
		// Digits '2' to '9' give indexes 54-61, which are past the table, so createCardByValue
		// returns null for them.
		return (x >= 'A' && x <= 'Z') ? createCardByValue(x - 'A')
				: ((x >= 'a' && x <= 'z') ? createCardByValue(x - 'a' + 26)
						: ((x >= '0' && x <= '9') ? createCardByValue(x - '0'
								+ 52) : null));
	}

	public static String stringFromListCard(List<Card> listCard) {
		StringBuffer ret = new StringBuffer();
		for (Card c : listCard) {
			ret.append(c == null ? '?' : alphaFromCard(c));
		}
		return ret.toString();
	}

	public static List<Card> listCardFromString(String s) {
		List<Card> ret = new ArrayList<Card>();
		for (char x : s.toCharArray()) {
			if (x == '?')
				ret.add(null);
			else
				ret.add(createCardByAlpha(x));
		}
		return ret;
	}
	
	public static List<Card> listCard(String[] s) {
		List<Card> ret = new ArrayList<Card>();
		for(String x:s) {
			ret.add(listCard.get(mapCard.get(x)));
		}
		return ret;
	}
}
