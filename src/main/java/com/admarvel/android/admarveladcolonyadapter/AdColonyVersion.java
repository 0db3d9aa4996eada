package com.admarvel.android.admarveladcolonyadapter;

/**
 * The Class AdColonyVersion.
 */
class AdColonyVersion {
	
	/**
	 * Version of this adapter, separate from the app version parsed in AdColonyInitializer.
	 */
	static String version = "3.0.0";

}
