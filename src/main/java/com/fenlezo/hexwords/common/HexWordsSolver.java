/*
 * Finds every dictionary word that can be traced on a 19-tile hexagonal board, where each tile
 * holds one letter with a point value. solve() runs a depth-first search from each tile, stepping
 * only to adjacent tiles not yet on the current path. At each step it checks the path's letters
 * against the dictionary and prunes the search once no dictionary entry starts with them. Found
 * words are collected overall and per tile, and the maximum word score, top word and total score
 * are recorded. Points come from a tab-separated reader or from parallel arrays, and both
 * constructors must run before solve().
 */
package com.fenlezo.hexwords.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class HexWordsSolver {
	
	/**
	 * Sizes the letter array, the neighbour table and the per-path usedTiles arrays.
	 */
	static int TILE_COUNT = 19;
	
	/**
	 * The rows hold 3, 4, 5, 4 and 3 tiles (indices 0-2, 3-6, 7-11, 12-15, 16-18). Corner tiles
	 * have three neighbours, edge tiles four and inner tiles six, and each listed pair also
	 * appears in the other tile's entry.
	 */
	public static int[][] NEIGHBOUR_TILES = new int[TILE_COUNT][];
	static { // neighbour tiles @distance == 1
		NEIGHBOUR_TILES[0] = new int[]{1, 3, 4}; // tile 0
		NEIGHBOUR_TILES[1] = new int[]{0, 2, 4, 5}; // tile 1...
		NEIGHBOUR_TILES[2] = new int[]{1, 5, 6};
		NEIGHBOUR_TILES[3] = new int[]{0, 4, 7, 8};
		NEIGHBOUR_TILES[4] = new int[]{0, 1, 3, 5, 8, 9};
		NEIGHBOUR_TILES[5] = new int[]{1, 2, 4, 6, 9, 10};
		NEIGHBOUR_TILES[6] = new int[]{2, 5, 10, 11};
		NEIGHBOUR_TILES[7] = new int[]{3, 8, 12};
		NEIGHBOUR_TILES[8] = new int[]{3, 4, 7, 9, 12, 13};
		NEIGHBOUR_TILES[9] = new int[]{4, 5, 8, 10, 13, 14};
		NEIGHBOUR_TILES[10] = new int[]{5, 6, 9, 11, 14, 15};
		NEIGHBOUR_TILES[11] = new int[]{6, 10, 15};
		NEIGHBOUR_TILES[12] = new int[]{7, 8, 13, 16};
		NEIGHBOUR_TILES[13] = new int[]{8, 9, 12, 14, 16, 17};
		NEIGHBOUR_TILES[14] = new int[]{9, 10, 13, 15, 17, 18};
		NEIGHBOUR_TILES[15] = new int[]{10, 11, 14, 18};
		NEIGHBOUR_TILES[16] = new int[]{12, 13, 17};
		NEIGHBOUR_TILES[17] = new int[]{13, 14, 16, 18};
		NEIGHBOUR_TILES[18] = new int[]{14, 15, 17};
	}
	
	/**
	 * Maps a tile letter to its points. calculateScore and getPointArray look letters up here, so
	 * a board letter without an entry makes them fail when a null Integer is unboxed.
	 */
	public Map<Character, Integer> pointMap = new HashMap<Character, Integer>();
	public char[] uTiles = new char[TILE_COUNT];

	List<String> dictionary;
	TreeSet<Word> words;
	public List<TreeSet<Word>> wordsAtTile;
	Map<String, Integer> wordsMap = new HashMap<String, Integer>();
	String topWord = "";
	
	int maxScore;
	int totalScore;
	
	/**
	 * Each tile string contributes only its first character, uppercased; more than 19 strings
	 * overflow uTiles.
	 */
	public HexWordsSolver(String[] tileStrings, BufferedReader tileScoreReader, List<String> dictionary) throws Exception {
		for(int i = 0; i < tileStrings.length; i++) {
			uTiles[i] = tileStrings[i].toUpperCase().charAt(0);
	    }
		loadTileScores(tileScoreReader);
		this.dictionary = dictionary;
	}
	
	/**
	 * uTiles[i] and points[i] are parallel. If a letter appears twice, the later point value
	 * overwrites the earlier one in pointMap.
	 */
	public HexWordsSolver(String[] uTiles, int[] points, List<String> dictionary) {
		for(int i = 0; i < uTiles.length; i++) {
			this.uTiles[i] = uTiles[i].toUpperCase().charAt(0);
	    }
		loadTileScores(uTiles, points);
		this.dictionary = dictionary;
	}

	public TreeSet<Word> getSortedWords() {
		return words;
	}

	public int getTotalScore() {
		return totalScore;
	}
	
	public int getMaxScore() {
		return maxScore;
	}
	
	public String getTopWord() {
		return topWord;
	}
	
	public void setTopWord(String topWord) {
		this.topWord = topWord;
	}

	private void loadTileScores(BufferedReader br) throws IOException {
		while (true) {
			String line = br.readLine();
			if (line == null) {
				break;
			} else {
				String[] data = line.split("\t");
				// Each line is expected as letter, tab, integer. The letter is not uppercased
				// here, so it must already match the uppercased tiles, and a line without a tab or
				// with a non-integer value throws.
				pointMap.put(data[0].charAt(0), Integer.parseInt(data[1]));
			}
		}
	}
	
	private void loadTileScores(String[] uTiles, int[] points) {
		for(int i = 0; i < uTiles.length; i++) {
			pointMap.put(uTiles[i].toUpperCase().charAt(0), points[i]);
		}
	}
	
	public void solve() {
		// Rebuilds words, wordsAtTile, wordsMap and maxScore on each call, so solve() can be
		// re-run after the tiles' points change.
		words = new TreeSet<Word>();
		wordsAtTile = new ArrayList<TreeSet<Word>>();
		maxScore = 0;
		for(int i = 0; i < TILE_COUNT; i++) {
			wordsAtTile.add(i, new TreeSet<Word>());
		}
		wordsMap = new HashMap<String, Integer>();
		for (int idx = 0; idx < TILE_COUNT; idx++) {
			List<Integer> tileIdxSequence = new ArrayList<Integer>();
			boolean[] usedTiles = new boolean[TILE_COUNT];
			// Each start tile gets a fresh path and usedTiles array, so searches from different
			// start tiles do not block each other.
			findWords(tileIdxSequence, usedTiles, idx, dictionary);
		}
		totalScore = 0;
		for(Word word : words) {
			totalScore += word.score;
			wordsMap.put(word.text, word.score);
		}
		// totalScore is the sum of all found word scores plus a fixed 100; for example, two words
		// worth 7 and 5 give 112.
		totalScore += 100;
	}
	
	private void findWords(List<Integer> tileIdxSequence, boolean[] usedTiles, int idx, List<String> dictionary) {
		tileIdxSequence.add(idx);
		usedTiles[idx] = true;
		Word wordCandidate = createWord(tileIdxSequence);
		// Collections.binarySearch needs the dictionary sorted in natural String order, and
		// filtering in createSubDictionary keeps that order. One-letter paths are never counted as
		// words.
		if(wordCandidate.text.length() >= 2 && Collections.binarySearch(dictionary, wordCandidate.text) >= 0) {
			words.add(wordCandidate);
			for(Integer i : tileIdxSequence) {
				// Every tile on the path is credited with the word, so wordsAtTile lists the words
				// that use a given tile.
				wordsAtTile.get(i).add(wordCandidate);
			}
			// Because the comparison is strict, the first word reaching the top score keeps
			// topWord. Search order is start tile 0 upward, then neighbour order in the table.
			if(wordCandidate.score > maxScore) {
				maxScore = wordCandidate.score;
				topWord = wordCandidate.text;
			}
		}
		// only continue along paths that can still lead to a dictionary word
		List<String> subDictionary = createSubDictionary(dictionary, wordCandidate.text);
		// The sub-dictionary still contains the current word itself, so a complete word is
		// explored one level deeper before every extension filters out.
		if(subDictionary.size() > 0) {
			List<Integer> neighbours = getUnusedNeighbours(idx, usedTiles);
			if(neighbours.size() > 0) {
				for(int n : neighbours) {
					List<Integer> newTileIdxSequence = new ArrayList<Integer>(tileIdxSequence);
					// The path list and usedTiles are copied per neighbour, so sibling branches do
					// not see each other's tiles and no path reuses a tile.
					findWords(newTileIdxSequence, usedTiles.clone(), n, subDictionary);
				}
			}
		}
	}

	private List<String> createSubDictionary(List<String> dictionary,
			String text) {
		List<String> subDictionary = new ArrayList<String>();
		for(String s : dictionary) {
			// The prefix test is case sensitive, so dictionary entries must be uppercase to match
			// the uppercased tiles.
			if(s.startsWith(text)) {
				subDictionary.add(s);
			}
		}
		return subDictionary;
	}

	private List<Integer> getUnusedNeighbours(int idx, boolean[] usedTiles) {
		List<Integer> unusedNeighbours = new ArrayList<Integer>();
		for(int n : NEIGHBOUR_TILES[idx]) {
			if(!usedTiles[n]) {
				unusedNeighbours.add(n);
			}
		}
		return unusedNeighbours;
	}

	private Word createWord(List<Integer> tileIdxSequence) {
		char[] tiles = new char[tileIdxSequence.size()];
		for(int i = 0; i < tiles.length; i++) {
			tiles[i] = uTiles[tileIdxSequence.get(i)];
		}
		return new Word(tiles, calculateScore(tiles));
	}

	/**
	 * Score is the sum of the letter points plus a length bonus of 2^(length-2). For example, CAT
	 * with C=3, A=1, T=1 gives 5 + 2 = 7; a two-letter word gets a bonus of 1 and an eight-letter
	 * word a bonus of 64.
	 */
	private int calculateScore(char[] permutation) {
		int wordScore = 0;
		int lengthScore;
		for (char uTile : permutation) {
			wordScore += pointMap.get(uTile);
		}
		if (permutation.length > 1) {
			lengthScore = 1 << (permutation.length - 2);
		} else {
			lengthScore = 0;
		}
		return (wordScore + lengthScore);
	}
	
	/**
	 * Applies the same formula to tile strings, using each string's first character as given, with
	 * no uppercasing.
	 */
	public int calculateScore(String[] permutation) {
		int wordScore = 0;
		int lengthScore;
		for (String uTile : permutation) {
			wordScore += pointMap.get(uTile.charAt(0));
		}
		if (permutation.length > 1) {
			lengthScore = 1 << (permutation.length - 2);
		} else {
			lengthScore = 0;
		}
		return (wordScore + lengthScore);
	}
	
	private String arrayToString(String[] permut) {
		StringBuilder sb = new StringBuilder();
		for(String tile : permut) {
			sb.append(tile);
		}
		return sb.toString();
	}
	
	/**
	 * Valid only after solve() has built words.
	 */
	public int getWordCount() {
		return words.size();
	}
	
	/**
	 * Returns points in tile index order, taken from pointMap for each board letter.
	 */
	public int[] getPointArray() {
		int[] points = new int[TILE_COUNT];
		int i = 0;
		for(char ch : uTiles) {
			points[i] = pointMap.get(ch);
			i++;
		}
		return points;
	}
	
	public Map<String, Integer> getWords() {
		return wordsMap;
	}

	/**
	 * Looks up the neighbour table, so it returns false for a tile paired with itself.
	 */
	public boolean isNeighbour(int tile1Idx, int tile2Idx) {
		for(int neighbourTile : NEIGHBOUR_TILES[tile1Idx]) {
			if(neighbourTile == tile2Idx) {
				return true;
			}
		}
		return false;
	}
}
