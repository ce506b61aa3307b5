/*
 * Holds one player's result for a game and orders results by score, then by word count. toString
 * writes eight fields joined by '|', and fromString reads them back by the same token positions;
 * gameId and language are not part of that text, so they come back null.
 */
package com.fenlezo.hexwords.common;

public class ResultEntry implements Comparable<ResultEntry> {
	
	String userName;
	String rank;
	int rating;
	int score;
	String gameId;	
	int wordCount;
	String language;
	String topWord = "";
	int topWordScore;
	int guessedTop10Words;
	
	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getTopWord() {
		return topWord;
	}

	public void setTopWord(String topWord) {
		this.topWord = topWord;
	}

	public int getTopWordScore() {
		return topWordScore;
	}

	public void setTopWordScore(int topWordScore) {
		this.topWordScore = topWordScore;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getWordCount() {
		return wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}
	
	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}
	
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}	

	public int getGuessedTop10Words() {
		return guessedTop10Words;
	}

	public void setGuessedTop10Words(int guessedTop10Words) {
		this.guessedTop10Words = guessedTop10Words;
	}

	@Override
	public int compareTo(ResultEntry that) {
		// The subtraction gives the sign directly: a score of 120 against 90 yields 30, so higher
		// scores sort later in ascending order.
		int diff = this.score - that.score;
		if (diff==0) {
			diff = this.wordCount - that.wordCount;
		}
		return diff;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The order of these fields must match the token indexes read in fromString.
		sb.append(userName).append("|");
		sb.append(rank).append("|");
		sb.append(rating).append("|");
		sb.append(topWord).append("|");
		sb.append(topWordScore).append("|");
		sb.append(wordCount).append("|");
		sb.append(score).append("|");
		sb.append(guessedTop10Words);
		return sb.toString();
	}
	
	public static ResultEntry fromString(String tokenString) {
		ResultEntry entry = new ResultEntry();
		// A missing token or an unparsable number stops the parse, and the fields set so far are
		// kept; for example "bob|pro|x" sets the name and rank and leaves the rating at 0.
		try {
			// The pipe is escaped because split takes a regular expression; a user name containing
			// '|' would shift every later token.
			String[] tokens = tokenString.split("\\|");
			entry.setUserName(tokens[0]);
			entry.setRank(tokens[1]);
			entry.setRating(Integer.parseInt(tokens[2]));
			entry.setTopWord(tokens[3]);
			entry.setTopWordScore(Integer.parseInt(tokens[4]));
			entry.setWordCount(Integer.parseInt(tokens[5]));
			entry.setScore(Integer.parseInt(tokens[6]));
			entry.setGuessedTop10Words(Integer.parseInt(tokens[7]));
		} catch (Exception e) {
			//do nothing
		}
		return entry;
	}
}
