/*
 * Gives each message parameter a short string code that Message uses as its Properties key. A
 * static map built from values() provides the reverse lookup from a code back to the constant.
 */
package com.fenlezo.hexwords.common;

import java.util.HashMap;
import java.util.Map;

public enum Parameter {
	CHEATING_INDICATION("CHIN"),
	COMMAND("CMMD"),
	CYPHER_TEXT("CTXT"),
	DICTIONARIES("DICS"),
	DURATION("DURA"),
	EMAIL("EMIL"),
	FIRST_IDLE_TIME("FITM"),
	GAME_ID("GMID"),
	GUESSED_TOP10_WORDS("GT10"),
	TOP_WORD("TWRD"),
	TOP_WORD_SCORE("TWRS"),
	LANGUAGE("LANG"),
	LANGUAGES("LANS"),
	MAX_IDLE_TIME("MITM"),
	SERVER_MESSAGE("MSSG"),
	PLAYER_COUNT("PLCT"),
	PASSWORD("PSWD"),
	RANK("RANK"),
	RECEIVE_TIMESTAMP("RCTS"),
	REQUEST_TIMESTAMP("RQTS"),
	RESULT_CODE("RSCD"),
	RESULT("RSLT"),
	/**
	 * Equals RESULT's code plus "C", the count-key suffix that Message's list methods use.
	 */
	RESULT_COUNT("RSLTC"),
	RESPONSE_TIMESTAMP("RSTS"),
	SCORE("SCOR"),
	SEQUENCE_NO("SEQN"),
	STATISTICS_INCLUSION("STIN"),
	START_TIME("STTM"),
	TILES("TILE"),
	TOTAL_SCORE("TSCO"),
	TOTAL_WORD_COUNT("TWCT"),
	USER_POSITION("UPOS"),
	USER_NAME("USER"),
	VALID_INDICATION("VAIN"),
	VERSION("VERS"),
	WORD_COUNT("WOCT"),
	RATING("RATG"),
	MAX_SCORE("MSCR"),
	MAX_WORD_COUNT("MWCT"),
	AVERAGE_SCORE("AVSC"),
	AVERAGE_WORD_COUNT("AVWC"),
	GAMES_PLAYED("GAPD"),
	FULL_GAMES_PLAYED("FGPD"),
	NEW_CYPHER_PASSWORD("NPWD"),
	NEW_EMAIL("NEML"),
	FRIEND_NICK_NAME("FNIC"),
	FRIEND_USER_NAME("FUNM"),
	POINTS("POIN"),
	ESTIMATED_USER_POSITION("EPOS"),
	MIN_PLAYER_RATING("MIPR"),
	MAX_PLAYER_RATING("MAPR"),
	CYPHER_PASSWORD("CPWD"),
	OLD_USER("OUSR");
	
	static Map<String, Parameter> codeMap = new HashMap<String, Parameter>();
	String code;
	
	static {
		// Enum static initialisers run after all constants exist, so values() is complete here.
		for(Parameter n : values()) {
			codeMap.put(n.toCode(), n);
		}
	}
	
	private Parameter(String code) {
		this.code = code;
	}
	
	public String toCode() {
		return code;
	}
	
	/**
	 * Returns null for any code that no constant uses.
	 */
	public static Parameter fromCode(String code) {
		return codeMap.get(code);
	}
	
}
