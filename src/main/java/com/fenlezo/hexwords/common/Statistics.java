/*
 * Names each player statistic together with the class of its value: String for the level and top
 * word, Float for the three averages, and Integer for the rest.
 */
package com.fenlezo.hexwords.common;

public enum Statistics {
	LEVEL(String.class),
	RATING(Integer.class),
	GAMES_PLAYED(Integer.class),
	TOTAL_SCORE(Integer.class),
	TOTAL_WORD_COUNT(Integer.class),
	AVERAGE_SCORE(Float.class),
	AVERAGE_WORD_COUNT(Float.class),
	AVERAGE_SCORE_PER_WORD(Float.class),
	MAX_SCORE(Integer.class),
	MAX_WORD_COUNT(Integer.class),
	TOP_WORD(String.class),
	TOP_WORD_SCORE(Integer.class),
	;
	
	private Class type;
	
	Statistics(Class type) {
		this.type = type;
	}
	
	public Class getType() {
		return this.type;
	}
}
