package com.quavovik.car.util.alipay;

/**
 * The raw Alipay result string, e.g. resultStatus={9000};memo={...};result={...}; the status and
 * result are read from it. A missing part is null.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * The text inside the braces of key={...}. The value ends at the last "}" before the next
	 * ";name={" or the end of the string, so values may contain ";" or "}".
	 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start;
		// The first key has no leading ";".
		if (raw.startsWith(prefix)) {
			start = prefix.length();
		} else {
			// The leading ";" anchors the match to the start of a key rather than to text inside
			// another value.
			int index = raw.indexOf(";" + prefix);
			if (index < 0) {
				return null;
			}
			start = index + 1 + prefix.length();
		}
		int end = raw.length();
		int next = raw.indexOf(";", start);
		while (next >= 0) {
			// Example: in "result={a;b}};memo={x}" the ";" before "b" is not followed by name={
			// and is skipped; the one before "memo" ends the value.
			if (raw.substring(next + 1).matches("(?s)[A-Za-z]+=\\{.*")) {
				end = next;
				break;
			}
			next = raw.indexOf(";", next + 1);
		}
		// Example: "resultStatus={9000};memo={}" gives start 14, end 19 and close 18, hence
		// "9000".
		int close = raw.lastIndexOf("}", end - 1);
		if (close < start) {
			return raw.substring(start, end);
		}
		return raw.substring(start, close);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
