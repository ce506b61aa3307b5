/*
 * Maps each result constant to an int code and back; the static block fills the lookup map once at
 * class load for fromCode.
 */
package com.fenlezo.hexwords.common;

import java.util.HashMap;
import java.util.Map;

public enum ResultCode {
	SUCCESS (100),
	ERROR (200),
	;
	
	int code;
	static Map<Integer, ResultCode> codeMap = new HashMap<Integer, ResultCode>();
	static {
		ResultCode[] codes = ResultCode.values();
		for (ResultCode n : codes) {
			codeMap.put(n.toCode(), n);
		}
	}
	
	ResultCode(int code) {
		this.code = code;
	}
	
	public int toCode() {
		return code;
	}
	
	public static ResultCode fromCode(int code) {
		// Returns null for any code not listed, such as fromCode(300).
		return codeMap.get(code);
	}
}
