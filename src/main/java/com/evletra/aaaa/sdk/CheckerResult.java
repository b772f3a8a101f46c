/*
 * Pairs the update flag with the JSON data that CheckUpdateTask passes to hasUpdate.
 */
package com.evletra.aaaa.sdk;

import org.json.JSONObject;

public class CheckerResult{
	public boolean needUpdate;
	public JSONObject js;
	public CheckerResult(boolean b, JSONObject js){
		this.needUpdate = b;
		this.js = js;
	}
}
