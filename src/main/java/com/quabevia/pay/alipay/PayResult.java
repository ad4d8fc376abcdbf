/*
 * Splits the raw reply on ';' and fills each field from a part shaped key={value}; a part that is
 * missing leaves its field null.
 */
package com.quabevia.pay.alipay;

/**
 * 支付宝返回结果, e.g. resultStatus={9000};memo={};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus is tested before result because it also starts with "result".
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = getValue(part, "result");
			} else if (part.startsWith("memo")) {
				memo = getValue(part, "memo");
			}
		}
	}

	// The text between "key={" and the last "}", or null when the part has neither.
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// lastIndexOf keeps inner braces: for "result={a={b}}" the prefix is 8 characters, the
		// last } is at 13, and the value is "a={b}".
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		// Fields are printed with memo before result, and a null field prints as "null".
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
