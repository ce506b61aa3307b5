/*
 * Unit tests of the shared rules. They cover rank choice from a rating given the previous rank,
 * Request stream round trips and parameter defaults, and the pipe-separated ResultEntry string.
 * They also check that DESCrypter output is repeatable, and how HexWordsSolver traces words
 * through neighbouring tiles and scores them.
 */
package com.fenlezo.hexwords.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The shared rules that the app and the game server rest on. */
public class CommonRulesTest {

	@Test
	public void levelKeepsRankWithinMarginsAndMovesPastThem() {
		// From SENIOR_HIGH the rank holds for ratings 195 to 255 and moves up at 256 or down at
		// 194.
		assertEquals(Level.SENIOR_HIGH, Level.fromRating(255, Level.SENIOR_HIGH));
		assertEquals(Level.FRESHMAN, Level.fromRating(256, Level.SENIOR_HIGH));
		assertEquals(Level.SENIOR_HIGH, Level.fromRating(195, Level.SENIOR_HIGH));
		assertEquals(Level.JUNIOR_HIGH, Level.fromRating(194, Level.SENIOR_HIGH));
		// The extremes: 0 gives TODDLER and 950 gives ANAGRAMMATIST, whatever the previous rank.
		assertEquals(Level.TODDLER, Level.fromRating(0, Level.NEWBIE));
		assertEquals(Level.ANAGRAMMATIST, Level.fromRating(950, Level.PROFESSOR));
		assertEquals("SENIOR HIGH", Level.SENIOR_HIGH.toPrettyString());
	}

	@Test
	public void requestWithListParameterReadsBackFromStream() throws Exception {
		Request req = new Request(CommandType.GET_SCOREBOARD, 1);
		req.setSequenceNo(42);
		// The values contain "|", "=" and a space, so the list encoding must keep separator
		// characters inside values.
		req.setListParam(Parameter.RESULT.toCode(), Arrays.asList("a|b", "c=d", "e f"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		req.send(out);

		Request back = new Request(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(CommandType.GET_SCOREBOARD, back.getCommandType());
		assertEquals(42, back.getSequenceNo());
		assertEquals(1, back.getVersion());
		assertEquals(Arrays.asList("a|b", "c=d", "e f"), back.getListParam(Parameter.RESULT.toCode()));
		// A missing list key reads as an empty list, and a missing float key reads as the supplied
		// default.
		assertEquals(new ArrayList<String>(), back.getListParam("missing"));
		assertEquals(2.5f, back.getFloatParam("missing", 2.5f), 0);
	}

	@Test
	public void resultEntryRoundTripAndShortString() {
		ResultEntry entry = new ResultEntry();
		entry.setUserName("alice");
		entry.setRank("FRESHMAN");
		entry.setRating(260);
		entry.setTopWord("HOUSE");
		entry.setTopWordScore(17);
		entry.setWordCount(12);
		entry.setScore(140);
		entry.setGuessedTop10Words(3);

		ResultEntry back = ResultEntry.fromString(entry.toString());
		assertEquals(entry.toString(), back.toString());
		// Equal fields compare as 0, so sorting treats a round-tripped entry like the original.
		assertEquals(0, entry.compareTo(back));

		// An entry string with only two fields still parses; missing text fields become "" and
		// missing numbers 0.
		ResultEntry shortEntry = ResultEntry.fromString("bob|SENIOR");
		assertEquals("bob", shortEntry.getUserName());
		assertEquals("SENIOR", shortEntry.getRank());
		assertEquals("", shortEntry.getTopWord());
		assertEquals(0, shortEntry.getScore());
	}

	@Test
	public void desCrypterRoundTrip() {
		DESCrypter crypter = new DESCrypter("game-7");
		String cypher = crypter.encrypt("CAT,TEA");
		assertNotEquals("CAT,TEA", cypher);
		// The same key gives the same cipher text each time, so a fresh instance can decrypt it.
		assertEquals(cypher, new DESCrypter("game-7").encrypt("CAT,TEA"));
		assertEquals("CAT,TEA", new DESCrypter("game-7").decrypt(cypher));
	}

	@Test
	public void solverFindsExactlyTheWordsTraceableThroughNeighbours() {
		// tile 0 C, 1 A, 4 T, 9 E; 0-1, 1-4, 4-9 are neighbours, 0-9 and 1-9 are not
		String[] tiles = new String[19];
		// Every other tile is Z worth 10, so Z tiles touch each other and ZZZZ can be traced.
		Arrays.fill(tiles, "Z");
		tiles[0] = "C";
		tiles[1] = "A";
		tiles[4] = "T";
		tiles[9] = "E";
		int[] points = new int[19];
		Arrays.fill(points, 10);
		points[0] = 3;
		points[1] = 1;
		points[4] = 1;
		points[9] = 1;
		List<String> dictionary = Arrays.asList("ACE", "AT", "CAT", "CATE", "EAT", "TEA", "ZZZZ");

		HexWordsSolver solver = new HexWordsSolver(tiles, points, dictionary);
		solver.solve();

		List<String> found = new ArrayList<String>(solver.getWords().keySet());
		java.util.Collections.sort(found);
		// ACE, EAT and TEA would need A next to E or C next to E
		assertEquals(Arrays.asList("AT", "CAT", "CATE", "ZZZZ"), found);
		// Each expected score is the tile points plus an amount that grows with length: 1 for two
		// letters, 2 for three, 4 for four. ZZZZ is 40 + 4.
		assertEquals(Integer.valueOf(1 + 1 + 1), solver.getWords().get("AT"));
		assertEquals(Integer.valueOf(3 + 1 + 1 + 2), solver.getWords().get("CAT"));
		assertEquals(Integer.valueOf(3 + 1 + 1 + 1 + 4), solver.getWords().get("CATE"));
		assertEquals(40 + 4, solver.getMaxScore());
		assertEquals(3 + 7 + 10 + 44 + 100, solver.getTotalScore());
		// The point array is handed back with the values it was given.
		assertArrayEquals(points, solver.getPointArray());

		// lower-case tiles score as upper-case ones; a word found twice is one in a hash set
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = tiles[i].toLowerCase();
		}
		HexWordsSolver lower = new HexWordsSolver(tiles, points, dictionary);
		lower.solve();
		assertEquals(solver.getTotalScore(), lower.getTotalScore());
		// Two Words with the same text and score count as one in a hash set.
		assertEquals(1, new HashSet<Word>(Arrays.asList(new Word("CAT", 7), new Word("CAT", 7))).size());
	}
}
