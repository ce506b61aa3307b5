/*
 * Reads the shipped asset files and checks them: dictionaries must be upper case and strictly
 * ascending. Each stored offline board must also give, when solved again with that language's tile
 * scores and dictionary, the total score and word count written on its line.
 */
package com.fenlezo.hexwords.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The shipped game data agrees with the rules that read it. */
public class GameDataTest {

	/**
	 * A relative path, so the tests must run with the project directory as the working directory.
	 */
	static final File ASSETS = new File("src/main/assets");

	static List<String> read(String name) throws Exception {
		return Files.readAllLines(new File(ASSETS, name).toPath());
	}

	@Test
	public void dictionariesAreSortedUpperCaseAndUnique() throws Exception {
		for (String lang : new String[] {"en", "id"}) {
			List<String> words = read(lang + ".dictionary.txt");
			assertTrue(words.size() > 2000);
			for (int i = 0; i < words.size(); i++) {
				// Only letters A to Z, at least two of them.
				assertTrue(words.get(i), words.get(i).matches("[A-Z]{2,}"));
				if (i > 0) {
					// Strictly increasing order proves sorting and uniqueness in one check.
					assertTrue(words.get(i), words.get(i - 1).compareTo(words.get(i)) < 0);
				}
			}
		}
	}

	@Test
	public void offlineBoardsCarryWhatTheSolverComputes() throws Exception {
		for (String lang : new String[] {"en", "id"}) {
			Map<String, Integer> points = new HashMap<String, Integer>();
			for (String line : read(lang + ".tilescore.txt")) {
				// Each line holds a letter, a tab and its points.
				String[] tokens = line.split("\t");
				points.put(tokens[0], Integer.parseInt(tokens[1]));
			}
			assertEquals(26, points.size());
			List<String> dictionary = read(lang + ".dictionary.txt");
			List<String> boards = read(lang + ".candidates.offline.txt");
			assertEquals(10, boards.size());
			for (String board : boards) {
				String[] fields = board.split("\t");
				// Nineteen tile letters, then the total score and the word count.
				assertEquals(21, fields.length);
				String[] tiles = Arrays.copyOf(fields, 19);
				int[] tilePoints = new int[19];
				for (int i = 0; i < 19; i++) {
					// A tile letter missing from the score file makes get return null, and
					// unboxing it throws.
					tilePoints[i] = points.get(tiles[i]);
				}
				HexWordsSolver solver = new HexWordsSolver(tiles, tilePoints, dictionary);
				solver.solve();
				assertEquals(board, solver.getTotalScore(), Integer.parseInt(fields[19]));
				assertEquals(board, solver.getWordCount(), Integer.parseInt(fields[20]));
				// Every offline board must hold at least 20 words.
				assertTrue(board, solver.getWordCount() >= 20);
			}
		}
	}
}
