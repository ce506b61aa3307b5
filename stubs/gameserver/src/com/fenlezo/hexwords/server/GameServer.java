// Stand-in for the HexWords game server (a game's server is not rebuilt here): a small in-memory
// HTTP server on 127.0.0.1 that answers the app's Request / Response protocol, used by the tests
// that run the online jobs. It keeps players, statistics and results in memory only.
package com.fenlezo.hexwords.server;

import com.fenlezo.hexwords.common.Achievement;
import com.fenlezo.hexwords.common.HexWordsSolver;
import com.fenlezo.hexwords.common.Parameter;
import com.fenlezo.hexwords.common.Request;
import com.fenlezo.hexwords.common.Response;
import com.fenlezo.hexwords.common.ResultCode;
import com.fenlezo.hexwords.common.ResultEntry;
import com.fenlezo.hexwords.common.Statistics;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class GameServer {

	static class Player {
		String cypherPassword;
		String email;
		Properties statistics = new Properties();
	}

	private final HttpServer server;
	private final File assetDir;
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, List<ResultEntry>> results = new HashMap<String, List<ResultEntry>>();
	private final Random random = new Random();
	private int gameCount;

	/** Listens on 127.0.0.1 at the given port (0 picks a free one); games come from assetDir. */
	public GameServer(int port, File assetDir) throws IOException {
		this.assetDir = assetDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized boolean hasPlayer(String name) {
		return players.containsKey(name);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		long received = System.currentTimeMillis();
		Request req = new Request(exchange.getRequestBody());
		Response resp = Response.createFromRequest(req);
		resp.setReceiveTimestamp(received);
		resp.setResultCode(ResultCode.SUCCESS.toCode());
		try {
			String error = process(req, resp);
			if (error != null) {
				resp.setResultCode(ResultCode.ERROR.toCode());
				resp.setServerMessage(error);
			}
		} catch (Exception e) {
			resp.setResultCode(ResultCode.ERROR.toCode());
			resp.setServerMessage("server error: " + e);
		}
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		resp.send(out);
		out.close();
	}

	/** Does the command's work; returns the reason of an error, or null. */
	private String process(Request req, Response resp) throws Exception {
		String user = req.getStringParam(Parameter.USER_NAME.toCode(), "");
		String cypher = req.getStringParam(Parameter.CYPHER_PASSWORD.toCode(), "");
		Player player = players.get(user);
		switch (req.getCommandType()) {
		case REGISTER:
			if (player == null) {
				player = new Player();
				player.cypherPassword = cypher;
				player.email = req.getStringParam(Parameter.EMAIL.toCode(), "");
				players.put(user, player);
				return null;
			}
			if (!player.cypherPassword.equals(cypher)) {
				return "nick name already taken";
			}
			resp.setStringParam(Parameter.OLD_USER.toCode(), "true");
			return null;
		case REMIND_PASSWORD:
			String email = req.getStringParam(Parameter.EMAIL.toCode(), "");
			for (Player p : players.values()) {
				if (p.email.equals(email)) {
					return null;
				}
			}
			return "no player with that email";
		case GET_STATISTICS:
			if (player == null) {
				return "unknown player";
			}
			resp.params.putAll(player.statistics);
			return null;
		case GET_GAME:
			return newGame(req.getStringParam(Parameter.LANGUAGE.toCode(), "en"), resp);
		case SUBMIT_RESULT:
			ResultEntry entry = ResultEntry.fromString(req.getStringParam(Parameter.RESULT.toCode(), ""));
			results.computeIfAbsent(req.getStringParam(Parameter.GAME_ID.toCode(), ""), k -> new ArrayList<ResultEntry>()).add(entry);
			return null;
		case GET_SCOREBOARD:
			List<ResultEntry> entries = new ArrayList<ResultEntry>(
					results.getOrDefault(req.getStringParam(Parameter.GAME_ID.toCode(), ""), new ArrayList<ResultEntry>()));
			Collections.sort(entries, Collections.reverseOrder());
			resp.setListParam(Parameter.RESULT.toCode(), entries);
			resp.setIntParam(Parameter.PLAYER_COUNT.toCode(), entries.size());
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).getUserName().equals(user)) {
					resp.setIntParam(Parameter.USER_POSITION.toCode(), i + 1);
				}
			}
			return null;
		default:
			break;
		}

		// the remaining commands act on an existing account
		if (player == null || !player.cypherPassword.equals(cypher)) {
			return "wrong nick name or password";
		}
		switch (req.getCommandType()) {
		case LOGIN:
			return null;
		case UPDATE_ACCOUNT:
			player.cypherPassword = req.getStringParam(Parameter.NEW_CYPHER_PASSWORD.toCode(), cypher);
			player.email = req.getStringParam(Parameter.NEW_EMAIL.toCode(), player.email);
			return null;
		case DELETE_ACCOUNT:
			players.remove(user);
			return null;
		case UPDATE_STATISTICS:
			for (String key : req.params.stringPropertyNames()) {
				if (isStatisticsKey(key)) {
					player.statistics.setProperty(key, req.params.getProperty(key));
				}
			}
			return null;
		default:
			return "unknown command " + req.getCommandString();
		}
	}

	/** A Statistics or Achievement name, with or without a language code after it. */
	private static boolean isStatisticsKey(String key) {
		List<String> names = new ArrayList<String>();
		for (Statistics item : Statistics.values()) {
			names.add(item.toString());
		}
		for (Achievement item : Achievement.values()) {
			names.add(item.toString());
		}
		for (String name : names) {
			if (key.equals(name) || (key.startsWith(name) && key.substring(name.length()).matches("[a-z]{2}"))) {
				return true;
			}
		}
		return false;
	}

	private String newGame(String language, Response resp) throws Exception {
		List<String> letters = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(assetDir, language + ".tilescore.txt").toPath())) {
			letters.add(line.split("\t")[0]);
		}
		String[] tiles = new String[19];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = letters.get(random.nextInt(letters.size()));
		}
		List<String> dictionary = Files.readAllLines(new File(assetDir, language + ".dictionary.txt").toPath());
		HexWordsSolver solver;
		try (BufferedReader scores = Files.newBufferedReader(new File(assetDir, language + ".tilescore.txt").toPath())) {
			solver = new HexWordsSolver(tiles, scores, dictionary);
		}
		solver.solve();

		StringBuilder points = new StringBuilder();
		for (int point : solver.getPointArray()) {
			points.append(points.length() > 0 ? "," : "").append(point);
		}
		resp.setStringParam(Parameter.GAME_ID.toCode(), language + "-" + (++gameCount));
		resp.setStringParam(Parameter.TILES.toCode(), String.join(",", tiles));
		resp.setStringParam(Parameter.POINTS.toCode(), points.toString());
		resp.setIntParam(Parameter.TOTAL_SCORE.toCode(), solver.getTotalScore());
		resp.setIntParam(Parameter.TOTAL_WORD_COUNT.toCode(), solver.getWordCount());
		resp.setLongParam(Parameter.START_TIME.toCode(), System.currentTimeMillis() + 3000);
		return null;
	}
}
