/*
 * Declares the fixed set of achievements, each carrying a display title and a human-readable
 * description of its condition. A flag marks which achievements are language based; the enum
 * itself holds no logic that checks whether an achievement is earned.
 */
package com.fenlezo.hexwords.common;

public enum Achievement {
	FIRST_STEP("First Step", "First play"),
	I_LIKE_THIS("I Like This", "10 plays"),
	I_LOVE_THIS("I Love This", "100 plays"),
	I_AM_ADDICTED("I am Addicted", "1000 plays"),
	I_NEED_HELP("I Need Help", "10000 plays"),
	MILLIONAIRE("Millionaire", "Score a total of 1 million points"),
	FLEXIBLE_FINGER("Flexible Finger", "40 words in a game"),
	FAST_FINGER("Fast Finger", "60 words in a game"),
	FLASH_FINGER("Flash Finger", "80 words in a game"),
	GOOD_GAME("Good Game", "Score 400 points in a game"),
	GREAT_GAME("Great Game", "Score 700 points in a game"),
	AMAZING_GAME("Amazing Game", "Score 1000 points in a game"),
	HALF_WAY_THERE("Half Way There", "Found 50% of the all the words"),
	SHORT_DISTANCE("Short Distance", "10 consecutive plays"),
	MEDIUM_DISTANCE("Medium Distance", "20 consecutive plays"),
	MARATHON("Marathon", "40 consecutive plays"),
	BILINGUAL("Bilingual", "Freshmen in two languages"),
	DOUBLE_DEGREE("Double Degree", "Bachelor in two languages"),
	LINGUISTIC_EXPERT("Linguistic Expert", "Doctor of Philosophy in two languages"),
	// Language-based
	BETTER_HALF("Better Half", "50th percentile", true),
	AMONG_THE_BEST("Among the Best", "90th percentile", true),
	ELITE("Elite", "99th percentile", true),
	CHAMPION("Champion", "Top score", true),
	BINGO("Bingo", "Found seven-tile word", true),
	SUPER_BINGO("Super Bingo", "Found eight-tile word", true),
	ALL_TILES("All Tiles", "Use all tiles in a game", true);
	
	private String title;
	private String description;
	private boolean languageBased;
	
	/**
	 * Used by every constant before the "Language-based" group, so languageBased stays at its
	 * default false for those nineteen achievements.
	 */
	private Achievement(String title, String description) {
		this.title = title;
		this.description = description;
	}
	
	/**
	 * Used only by the seven constants from BETTER_HALF to ALL_TILES, all of which pass true.
	 */
	private Achievement(String title, String description, boolean langBased) {
		this.title = title;
		this.description = description;
		this.languageBased = langBased;
	}
	
	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
	
	/**
	 * Returns true for exactly the seven constants built with the three-argument constructor and
	 * false for all others.
	 */
	public boolean isLanguageBased() {
		return languageBased;
	}
}
