/*
 * Shared static constants: distinct request codes for telling returned activity results apart, and
 * string identifiers for ad networks, the store listing and an ad-removal product. Only the int
 * request codes are final; every String and the boolean can be reassigned at runtime by any class.
 */
package com.lorberen.core;

public class AppicationContants
{
	public static final int AUDIO_PICK_REQUEST_CODE = 32654;
	public static final int IAP_REQUEST = 10001;
	public static final int OPEN_FILE_REQUEST = 11111;
	public static String GooglePlayAppId ="zab+zab+zab/+zab+zab/zab/zab/zab/zab+zab/zab";
	
	// adds
	public static String GoogleAdId = "ca-app-pub-0000000000000000/1111111111";	
	public static String BANNER_BOTTOM ="ca-app-pub-0000000000000000/2222222222";

	public static String CHARTBOOST_APPID ="1234";
	public static String CHARTBOOST_APPSIGNATURE = "1234";

	
	// adcolony
	public static String ADCOLONY_STR1="version:1.0,store:google";
	public static String ADCOLONY_STR2="zabi";
	public static String ADCOLONY_STR3="zabi";
	
	// Start App
	public static String START_APP_AD_STR1="zabi";
	public static String START_APP_AD_STR2="zabi";
	
	public static String INTERSTITIALAD_ID="ca-app-pub-0000000000000000/1111111111";
	
	public static String LINK_MORE_APP = "https://play.google.com/store/apps/details?id=com.zzzzzzz.zzzzzzzz";
		
	public static String REMOVE_ADVERTS_ID = "com.zzzzzzz.zzzzzzzz";
	/**
	 * Starts false; as a non-final static, one write changes the value every reader sees.
	 */
	public static boolean RemoveAdvertisements = false;
}
