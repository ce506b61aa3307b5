/*
 * Represents a protocol message as a java.util.Properties map of string values keyed by Parameter
 * codes. A message is either parsed from a stream with Properties.load or created locally with a
 * command and sequence number 0. It is written with Properties.store. Typed getters parse the
 * stored strings and fall back to a caller-supplied default, and lists are flattened into indexed
 * keys plus a count.
 */
package com.fenlezo.hexwords.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Message {
	public Properties params = new Properties();
	
	public Message(InputStream in) throws IOException {
		params.load(in);
	}
	
	public Message(String cmd) {
		params.setProperty(Parameter.COMMAND.toCode(), cmd);
		params.setProperty(Parameter.SEQUENCE_NO.toCode(), String.valueOf(0));
	}
	
	public void send(OutputStream out) throws IOException {
		// Properties.store writes the "hello" comment and a timestamp comment before the pairs;
		// Properties.load skips comment lines, so the receiver never sees them.
		params.store(out, "hello");
	}

	public String getStringParam(String key, String defaultValue) {
		return params.getProperty(key, defaultValue);
	}
	
	public void setStringParam(String key, String value) {
		params.setProperty(key, value);
	}
	
	public int getIntParam(String key, int defaultValue) {
		try {
			// A missing key gives Integer.parseInt(null), which throws NumberFormatException, so
			// the default is returned for absent or malformed values alike.
			defaultValue = Integer.parseInt(params.getProperty(key));
		} catch (NumberFormatException e) {
		}
		return defaultValue;
	}
	
	public void setLongParam(String key, long value) {
		params.setProperty(key, value + "");
	}

	public long getLongParam(String key, long defaultValue) {
		try {
			defaultValue = Long.parseLong(params.getProperty(key));
		} catch (NumberFormatException e) {
		}
		return defaultValue;
	}

	public void setIntParam(String key, int value) {
		params.setProperty(key, value + "");
	}

	public float getFloatParam(String key, float defaultValue) {
		try {
			// Float.parseFloat(null) throws NullPointerException rather than
			// NumberFormatException, hence the extra catch for a missing key.
			defaultValue = Float.parseFloat(params.getProperty(key));
		} catch (NumberFormatException | NullPointerException e) {
		}
		return defaultValue;
	}
	
	public void setFloatParam(String key, float value) {
		params.setProperty(key, value + "");
	}
	
	// list items are stored under listName + index, the item count under listName + "C"
	public List<String> getListParam(String listName) {
		// Example: setListParam("RSLT", [a, b]) stores RSLT0=a, RSLT1=b and RSLTC=2, which matches
		// the RESULT and RESULT_COUNT codes. An index missing from the stream comes back as a null
		// element.
		int listLength = getIntParam(listName + "C", 0);
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < listLength; i++) {
			list.add(params.getProperty(listName + i));
		}
		return list;
	}
	
	/**
	 * Writes the count last. Stale entries beyond a shorter new list stay in params but are
	 * ignored by getListParam, and a null item throws on toString.
	 */
	public void setListParam(String listName, List list) {
		int i = 0;
		for(Object item : list) {
			params.setProperty(listName + i, item.toString());
			i++;
		}
		params.setProperty(listName + "C", list.size() + "");
	}
		
	public CommandType getCommandType() {
		// The stored command string must exactly match a CommandType constant name, or valueOf
		// throws.
		return CommandType.valueOf(params.getProperty(Parameter.COMMAND.toCode()));
	}
	
	public void setCommandType(CommandType cmd) {
		params.setProperty(Parameter.COMMAND.toCode(), cmd.toString());
	}
	
	public String getCommandString() {
		return params.getProperty(Parameter.COMMAND.toCode());
	}
	
	public void setCommandString(String cmd) {
		params.setProperty(Parameter.COMMAND.toCode(), cmd);
	}
	
	public int getSequenceNo() {
		return getIntParam(Parameter.SEQUENCE_NO.toCode(), 0);
	}
	
	public void setSequenceNo(int seqNo) {
		params.setProperty(Parameter.SEQUENCE_NO.toCode(), seqNo + "");
	}

	public boolean containsParam(String key) {
		return params.containsKey(key);
	}
	
	public boolean hasParam(String key) {
		return params.containsKey(key);
	}
}
