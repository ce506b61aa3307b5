/*
 * Declares the server operations the app uses: accounts, password reminders, games, result
 * submission, scoreboards and statistics, each returning a Response. RealServerAgent returns null
 * from each of them when the server cannot be reached.
 */
package com.fenlezo.hexwords.app;

import android.content.SharedPreferences;

import com.fenlezo.hexwords.common.Response;
import com.fenlezo.hexwords.common.ResultEntry;

public interface ServerAgent {
	public Response register(String user, String password, String email);
	public Response login(String user, String password);
	public Response updateAccount(String user, String password, String newPassword, String newEmail);
	public Response remindPassword(String email);
	public Response getGame(String language);
	public Response submitResult(String gameId, String language, long idleTime, String cypher, ResultEntry result);
	public Response getScoreboard(String gameId, String language, String user, int score);
	public Response getStatistics(String user, String languages);
	public Response deleteAccount(String user, String password);
	/**
	 * settings provides the locally stored statistic and achievement values that are uploaded.
	 */
	public Response updateStatistics(String user, String password, String languages, SharedPreferences settings);
}
