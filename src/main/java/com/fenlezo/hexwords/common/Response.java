/*
 * Adds a result code, server message and receive/response timestamps to a Message. Locally built
 * responses default to result code 0, and send stamps the response timestamp just before writing.
 * createFromRequest builds a response with the request's command string and sequence number.
 */
package com.fenlezo.hexwords.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Response extends Message {
	
	public Response(String command) {
		super(command);
		setIntParam(Parameter.RESULT_CODE.toCode(), 0);
	}
	
	public Response(String command, int resultCode) {
		super(command);
		setIntParam(Parameter.RESULT_CODE.toCode(), resultCode);
	}
	
	public Response(InputStream in) throws IOException {
		super(in);
	}
	
	public int getResultCode() {
		// Returns 1 when the code is absent or unparsable, while locally built responses start at
		// 0, so a parsed response missing the key reads as 1.
		return getIntParam(Parameter.RESULT_CODE.toCode(), 1);
	}

	public void setResultCode(int value) {
		setIntParam(Parameter.RESULT_CODE.toCode(), value);
	}
	
	public long getReceiveTimestamp() {
		return getLongParam(Parameter.RECEIVE_TIMESTAMP.toCode(), 0l);
	}

	public void setReceiveTimestamp(long value) {
		setLongParam(Parameter.RECEIVE_TIMESTAMP.toCode(), value);
	}

	public long getResponseTimestamp() {
		return getLongParam(Parameter.RESPONSE_TIMESTAMP.toCode(), 0l);
	}

	public void setResponseTimestamp(long value) {
		setLongParam(Parameter.RESPONSE_TIMESTAMP.toCode(), value);
	}
	
	public String getServerMessage() {
		// Returns null when the server sent no message.
		return getStringParam(Parameter.SERVER_MESSAGE.toCode(), null);
	}
	
	public void setServerMessage(String value) {
		setStringParam(Parameter.SERVER_MESSAGE.toCode(), value);
	}
	
	@Override
	public void send(OutputStream out) throws IOException {
		// Stamped on every send, overwriting any earlier value.
		setLongParam(Parameter.RESPONSE_TIMESTAMP.toCode(), System.currentTimeMillis());
		super.send(out);
	}
	public static Response createFromRequest(Request req) {
		Response resp = new Response(req.getCommandString());
		// Copies the sequence number so the response carries the same number as the request it
		// answers; Message's command constructor would otherwise leave it at 0.
		resp.setSequenceNo(req.getSequenceNo());
		return resp;
	}
}
