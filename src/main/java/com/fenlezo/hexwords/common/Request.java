/*
 * Adds a client version to a Message when a request is created locally. Each send stamps the
 * request timestamp just before the properties are written, so the timestamp reflects the last
 * send rather than construction.
 */
package com.fenlezo.hexwords.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Request extends Message {

	public Request(String command, int version) {
		super(command);
		setIntParam(Parameter.VERSION.toCode(), version);
	}
	
	public Request(CommandType command, int version) {
		super(command.toString());
		setIntParam(Parameter.VERSION.toCode(), version);
	}
	
	public Request(InputStream in) throws IOException {
		super(in);
	}
	
	public int getVersion() {
		// Defaults to 1 when the version key is absent or unparsable.
		return getIntParam(Parameter.VERSION.toCode(), 1);
	}

	public long getRequestTimestamp() {
		return getLongParam(Parameter.REQUEST_TIMESTAMP.toCode(), 0l);
	}
	
	@Override
	public void send(OutputStream out) throws IOException {
		// Overwrites any earlier timestamp, so re-sending the same request refreshes it.
		setLongParam(Parameter.REQUEST_TIMESTAMP.toCode(), System.currentTimeMillis());
		super.send(out);
	}
}
