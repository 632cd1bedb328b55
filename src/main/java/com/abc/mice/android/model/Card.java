/*
 * Models a playing card from a rank string and a suit string. The constructor derives a numeric
 * point from the rank once, and the big/small tests read that point. Equality looks only at rank
 * and suit.
 */
package com.abc.mice.android.model;

public class Card {
    private String rank;
    private String suit;
    private int point;

    /**
     * Big means points 8 to 13, plus 15 for rank "X"; ace (14) is excluded. A 7 is neither big nor
     * small.
     */
    public boolean isBig() {
        return point > 7 && point != 14;
    }

    /**
     * Small means ace (14) or any point below 7, such as a "5" card.
     */
    public boolean isSmall() {
        return point == 14 || point < 7;
    }

    public String name() {
        return rank + suit;
    }

    public boolean isJoker() {
        return rank.equals("X");
    }

    public boolean isAce() {
        return rank.equals("A");
    }

    public Card(String rank, String suit) {
        // The setters must run first because isJoker reads the rank field.
        this.setRank(rank);
        this.setSuit(suit);
        // Letter ranks map to fixed points: X is 15, A is 14, and so on down to T at 10. Any other
        // rank must be a numeric string, so "9" gives 9; anything else makes parseInt throw
        // NumberFormatException.
        if (isJoker()) {
            point = 15;
        }else if (rank.equals("A")) {
            point = 14;
        } else if (rank.equals("K")) {
            point = 13;
        } else if (rank.equals("Q")) {
            point = 12;
        } else if (rank.equals("J")) {
            point = 11;
        } else if (rank.equals("T")) {
            point = 10;
        } else {
            point = Integer.parseInt(rank);
        }
    }

    @Override
    public String toString() {
        return rank + " of " + suit;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getSuit() {
        return suit;
    }

    public void setSuit(String suit) {
        this.suit = suit;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        Card card = (Card) obj;

        // Point is not compared, so two cards with the same rank and suit stay equal after
        // setPoint changes one of them.
        return card.getRank().equals(rank) && card.getSuit().equals(suit);
    }
}
