/*
 * Maps a player rating to a rank. Each rank spans a 50-point band, from TODDLER at 0 up to
 * ANAGRAMMATIST at 850 or more. The public fromRating adds a 5-point margin on each side of the
 * previous rank, so small swings near a band edge do not change rank. Only when the rating leaves
 * that margin is the rank looked up from scratch.
 */
package com.fenlezo.hexwords.common;

public enum Level {
	/**
	 * NEWBIE's band is empty, so the band search never selects it. It is returned only as a
	 * previous rank, while the rating stays between -15 and -5.
	 */
	NEWBIE(-10, -10),
	TODDLER(0, 50),
	KINDERGARTEN(50, 100),
	ELEMENTARY(100, 150),
	JUNIOR_HIGH(150, 200),
	SENIOR_HIGH(200, 250),
	FRESHMAN(250, 300),
	SOPHOMORE(300, 350),
	JUNIOR(350, 400),
	SENIOR(400, 450),
	BACHELOR(450, 500),
	GRAD_STUDENT(500, 550),
	MASTER(550, 600),
	DOCTORAL_CANDIDATE(600, 650),
	DOCTOR_OF_PHILOSOPHY(650, 700),
	ASSISTANT_PROFESSOR(700, 750),
	ASSOCIATE_PROFESSOR(750, 800),
	PROFESSOR(800, 850),
	ANAGRAMMATIST(850, 900);
	
	int minRating;
	int maxRating;
	
	private Level(int minRating, int maxRating) {
		this.minRating = minRating;
		this.maxRating = maxRating;
	}

	public int getMinRating() {
		return minRating;
	}
	
	public int getMaxRating() {
		return maxRating;
	}
	
	public int getDemoteRating() {
		return minRating - 5;
	}
	
	public int getPromoteRating() {
		return maxRating + 5;
	}
	
	// keeps the previous rank while the rating stays within its promote/demote margins
	public static Level fromRating(int currentRating, Level prevRank) {
		// Example: FRESHMAN spans 250-300 with margins 245 and 305. A rating of 303 stays
		// FRESHMAN, while 306 falls through to the band lookup and yields SOPHOMORE.
		if (currentRating <= prevRank.getPromoteRating()
				&& currentRating >= prevRank.getDemoteRating()) {
			return prevRank;
		} else {
			return fromRating(currentRating);
		}
	}
	
	private static Level fromRating(int currentRating) {
		// Ratings of 900 and above are capped at the top rank.
		if(currentRating >= 900) {
			return Level.ANAGRAMMATIST;
		}
		if(currentRating >= 0) {
			for(Level rank : values()) {
				// minRating is inclusive and maxRating exclusive, so a rating of exactly 300 picks
				// SOPHOMORE, not FRESHMAN.
				if(rank.getMinRating() <= currentRating && rank.getMaxRating() > currentRating) {
					return rank;
				}
			}
		} else {
			// Any negative rating maps to TODDLER rather than NEWBIE.
			return Level.TODDLER;
		}
		return null;
	}

	public String toPrettyString() {
		// Turns the constant name into display text, e.g. JUNIOR_HIGH becomes "JUNIOR HIGH".
		return this.toString().replace("_", " ");
	}
}
