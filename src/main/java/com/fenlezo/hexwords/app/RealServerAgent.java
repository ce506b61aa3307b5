/*
 * Implements ServerAgent by building a Request for each command, sending it to a path under
 * URL_STRING and parsing the reply as a Response. Each request carries the protocol version, the
 * current time and a sequence number. Every password field is encrypted with crypter before it is
 * sent. sendRequest tries once, then once more with shorter timeouts, and returns null if both
 * attempts fail, so every caller must handle null.
 */
package com.fenlezo.hexwords.app;

import android.content.SharedPreferences;

import com.fenlezo.hexwords.common.Achievement;
import com.fenlezo.hexwords.common.CommandType;
import com.fenlezo.hexwords.common.DESCrypter;
import com.fenlezo.hexwords.common.Parameter;
import com.fenlezo.hexwords.common.Request;
import com.fenlezo.hexwords.common.Response;
import com.fenlezo.hexwords.common.ResultEntry;
import com.fenlezo.hexwords.common.Statistics;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

public class RealServerAgent implements ServerAgent {
    private static int PROTOCOL_VERSION = 1;
    /**
     * Timeouts are in milliseconds: the first attempt allows 6 s to connect and 3 s to read, the
     * retry 4 s and 2 s.
     */
    private static int CONNECT_TIMEOUT = 6 * 1000;
    private static int READ_TIMEOUT = 3 * 1000;
    private static int RETRY_CONNECT_TIMEOUT = 4 * 1000;
    private static int RETRY_READ_TIMEOUT = 2 * 1000;

	/**
	 * Paths are appended directly, so for example "game" is joined straight onto this base; it
	 * must keep its trailing slash.
	 */
	static String URL_STRING    = "https://game-server.example/";

	DESCrypter crypter;
	HexWordsApplication application;

	public RealServerAgent(HexWordsApplication app) {
		// A single crypter per agent encrypts every password and new-password field this class
		// sends.
		crypter = new DESCrypter("DES_KEY_PLACEHOLDER");
		application = app;
	}
	
	private Request constructRequest(CommandType command) {
		Request req = new Request(command, PROTOCOL_VERSION);
		req.setLongParam(Parameter.REQUEST_TIMESTAMP.toCode(), System.currentTimeMillis());
		// Every request carries the same sequence number, 999.
		req.setIntParam(Parameter.SEQUENCE_NO.toCode(), 999);
		return req;
	}

	@Override
	public Response register(String user, String password, String email) {
		Request req = constructRequest(CommandType.REGISTER);
		req.setStringParam(Parameter.USER_NAME.toCode(), user);
		// The email is sent as given; LoginActivity always passes an empty string.
		req.setStringParam(Parameter.CYPHER_PASSWORD.toCode(), crypter.encrypt(password));
		req.setStringParam(Parameter.EMAIL.toCode(), email);
		return sendRequest(req);
	}

	@Override
	public Response login(String user, String password) {
		Request req = constructRequest(CommandType.LOGIN);
		req.setStringParam(Parameter.USER_NAME.toCode(), user);
		req.setStringParam(Parameter.CYPHER_PASSWORD.toCode(), crypter.encrypt(password));
		return sendRequest(req);
	}

	@Override
	public Response updateAccount(String user, String password, String newPassword, String newEmail) {
		Request req = constructRequest(CommandType.UPDATE_ACCOUNT);
		req.setStringParam(Parameter.USER_NAME.toCode(), user);
		req.setStringParam(Parameter.CYPHER_PASSWORD.toCode(), crypter.encrypt(password));
		// Both the current and the new password are encrypted, with the same crypter.
		req.setStringParam(Parameter.NEW_CYPHER_PASSWORD.toCode(), crypter.encrypt(newPassword));
		req.setStringParam(Parameter.NEW_EMAIL.toCode(), newEmail);
		return sendRequest(req);
	}

	@Override
	public Response remindPassword(String email) {
		Request req = constructRequest(CommandType.REMIND_PASSWORD);
		req.setStringParam(Parameter.EMAIL.toCode(), email);
		return sendRequest(req);
	}

	@Override
	public Response getGame(String language) {
		Request req = constructRequest(CommandType.GET_GAME);
		req.setStringParam(Parameter.LANGUAGE.toCode(), language);
		// Game fetches use longer first-attempt timeouts (10 s and 5 s); a retry still falls back
		// to the fixed 4 s and 2 s.
		return sendRequest(req, 10 * 1000, 5 * 1000, "getgame");
	}

	@Override
	public Response submitResult(String gameId, String language, long idleTime, String cypher, ResultEntry result) {
		Request req = constructRequest(CommandType.SUBMIT_RESULT);
		req.setStringParam(Parameter.LANGUAGE.toCode(), language);
		req.setLongParam(Parameter.FIRST_IDLE_TIME.toCode(), idleTime);
		req.setStringParam(Parameter.GAME_ID.toCode(), gameId);
		// The result travels as the text produced by ResultEntry.toString().
		req.setStringParam(Parameter.RESULT.toCode(), result.toString());
		req.setStringParam(Parameter.CYPHER_TEXT.toCode(), cypher);
		return sendRequest(req, "submitscore");
	}

	@Override
	public Response getScoreboard(String gameId, String language, String user, int score) {
		Request req = constructRequest(CommandType.GET_SCOREBOARD);
		req.setStringParam(Parameter.LANGUAGE.toCode(), language);
		req.setStringParam(Parameter.USER_NAME.toCode(), user);
		req.setStringParam(Parameter.GAME_ID.toCode(), gameId);
		req.setIntParam(Parameter.SCORE.toCode(), score);
		return sendRequest(req, "getscore");
	}

	@Override
	public Response getStatistics(String user, String languageList) {
		Request req = constructRequest(CommandType.GET_STATISTICS);
		req.setStringParam(Parameter.USER_NAME.toCode(), user);
		req.setStringParam(Parameter.LANGUAGE.toCode(), languageList);
		return sendRequest(req);
	}

	@Override
	public Response deleteAccount(String user, String password) {
		Request req = constructRequest(CommandType.DELETE_ACCOUNT);
		req.setStringParam(Parameter.USER_NAME.toCode(), user);
		req.setStringParam(Parameter.CYPHER_PASSWORD.toCode(), crypter.encrypt(password));
		return sendRequest(req);
	}

	@Override
	public Response updateStatistics(String userId, String password, String languages, SharedPreferences settings) {
		Request req = constructRequest(CommandType.UPDATE_STATISTICS);
		req.setStringParam(Parameter.USER_NAME.toCode(), userId);
		req.setStringParam(Parameter.CYPHER_PASSWORD.toCode(), crypter.encrypt(password));
		req.setStringParam(Parameter.LANGUAGE.toCode(), languages);
		
		String[] langs = application.languages.split(",");
		for (String lang: langs) {
			for (Statistics item: Statistics.values()) {
				if (item.getType().equals(Integer.class))
					req.setIntParam(item.toString()+lang, settings.getInt(item.toString()+lang, 0));
				else if (item.getType().equals(Float.class))
					req.setFloatParam(item.toString()+lang, settings.getFloat(item.toString()+lang, 0.0f));
				else
					req.setStringParam(item.toString()+lang, settings.getString(item.toString()+lang, ""));
			}
		    // Achievements are sent as "true" only when set locally; unset ones are omitted.
		    for(Achievement item: Achievement.values()) {
		       if (settings.getBoolean(item.toString()+lang, false))
		    	   req.setStringParam(item.toString()+lang, "true");
		    }
		}
		
	    for(Achievement item: Achievement.values()) {
		       if (settings.getBoolean(item.toString(), false))
		    	   req.setStringParam(item.toString(), "true");
		}
	    
	    return sendRequest(req);
	}

	/**
	 * Commands without their own path go to "game".
	 */
	private Response sendRequest(Request req) {
		return sendRequest(req, CONNECT_TIMEOUT, READ_TIMEOUT, "game");
	}

	private Response sendRequest(Request req, String path) {
		return sendRequest(req, CONNECT_TIMEOUT, READ_TIMEOUT, path);
	}

	// tries once, then retries a single time with shorter timeouts
	private Response sendRequest(Request req, int connTimeout, int readTimeout, String path) {
		// Stays null if any IOException, including MalformedURLException and SocketException,
		// occurs during the attempt. Other exceptions are not caught here and propagate to the
		// caller.
		Response resp = null;
		try {
		    URL url = new URL(URL_STRING+path);
		    URLConnection con = url.openConnection();
		    con.setConnectTimeout(connTimeout);
		    con.setReadTimeout(readTimeout);
		    // Enables writing a request body; for an HTTP connection, opening the output stream
		    // makes the request a POST.
		    con.setDoOutput(true);
		    req.send(con.getOutputStream());
		    // Reading the input stream completes the exchange and gives the server's reply.
		    resp = new Response(con.getInputStream());
		}
		catch(MalformedURLException e) {
		    e.printStackTrace();
		}
		catch(SocketException e) {
		    e.printStackTrace();
		}
		catch(IOException e) {
		    e.printStackTrace();
		}
		
		// The retry only happens when the first attempt threw. It resends the same Request object,
		// so its timestamp is unchanged.
		if (resp == null) {
			try {
			    URL url = new URL(URL_STRING+path);
			    URLConnection con = url.openConnection();
	            con.setConnectTimeout(RETRY_CONNECT_TIMEOUT);
	            con.setReadTimeout(RETRY_READ_TIMEOUT);
	    		    con.setDoOutput(true);
			    req.send(con.getOutputStream());
			    resp = new Response(con.getInputStream());
			}
			catch(MalformedURLException e) {
			    e.printStackTrace();
			}
			catch(SocketException e) {
			    e.printStackTrace();
			}
			catch(IOException e) {
			    e.printStackTrace();
			}
		}
		// Null when both attempts failed.
		return resp;
	}
}
