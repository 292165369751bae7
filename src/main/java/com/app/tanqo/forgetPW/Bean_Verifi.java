/*
 * Pulls the cid out of a verification-code JSON reply, taking it from the top level when present
 * and otherwise from a result field whose value is a JSON object encoded as a string.
 */
package com.app.tanqo.forgetPW;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码回复中的 cid（顶层 "cid" 或 result.cid）
 */
public class Bean_Verifi {
	private String cid;

	public Bean_Verifi(JSONObject json) throws JSONException {
		if (json.has("cid")) {
			cid = json.getString("cid");
		} else {
			// result must be a string containing JSON; if result or its cid is missing,
			// JSONException propagates to the caller.
			cid = new JSONObject(json.getString("result")).getString("cid");
		}
	}

	public String getCid() {
		return cid;
	}
}
