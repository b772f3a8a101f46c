/*
 * Holds the host that FeatureListActivity builds its page URL from and keeps inside its web view.
 */
package com.evletra.aaaa.sdk;

public class Config {

	public static final String AppServer = "f.adserver.example";
}
