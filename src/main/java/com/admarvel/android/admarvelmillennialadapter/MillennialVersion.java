package com.admarvel.android.admarvelmillennialadapter;

/**
 * The Class MillennialVersion.
 */
public class MillennialVersion {

	/** The version. */
	static String version = "3.0.0";

}
