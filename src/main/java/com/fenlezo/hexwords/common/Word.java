/*
 * Holds a word as text, as its tile characters, and with a score; equality and hashing use only
 * the text, while ordering uses the score and then the text.
 */
package com.fenlezo.hexwords.common;

import java.io.Serializable;

public class Word implements Comparable<Word>, Serializable {
	
	private static final long serialVersionUID = 1L;
	String text;
	char[] tiles;
	int score;
	
	public Word(char[] tiles, int score) {
		// The array is stored as passed, not copied, so later changes to it alter tiles but not
		// text.
		this.tiles = tiles;
		StringBuilder sb = new StringBuilder();
		for (char c : tiles) {
			sb.append(c);
		}
		this.text = sb.toString();
		this.score =  score;
	}
	
	public Word(String text, int score) {
		this.text = text;
		this.score =  score;
		this.tiles = text.toCharArray();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		try {
			eq = text.equals(((Word)o).text);
		} catch (Exception e) {}
		return eq;
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}
	
	public String getText() {
		return text;
	}

	public int getScore() {
		return score;
	}

	@Override
	public int compareTo(Word that) {
		int diff = this.score - that.score;
		if (diff == 0) {
			diff = this.text.compareTo(that.text);
		}
		return diff;
	}
}
