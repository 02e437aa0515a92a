/*
 * Holds the table name and the endpoint for fetching one app's update data, built from a single
 * base URL.
 */
package com.telvavo.update;

public class UrlConfig {
	public static final String DbTbl="apk_tvboxcn"; 
	    
    private static final String BASE_URL = "http://android.update.example:12508/client/";
	public static final String ACTION_GET_SINGLEAPP = BASE_URL + "getLearnOneApp_New";

}
