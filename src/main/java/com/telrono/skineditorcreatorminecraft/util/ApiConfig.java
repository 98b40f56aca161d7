package com.telrono.skineditorcreatorminecraft.util;

/**
 * The app's settings, read and written in place. The addresses point at the app's server on this
 * machine (stubs/server); the dress-up counts are the highest item number shipped in assets/effect
 * for each part, and the indexes the item shown for it (0 = none).
 */
public class ApiConfig {
	public static String baseUrl = "http://localhost:8080/";
	public static String skinSearchUrl = baseUrl + "player/";
	public static boolean adsEnabled = true;

	public static String selectedCategoryKey = "ic_skin";
	public static int currentIndex = 0;

	public static int boySkinIndex = 0, boySkinCount = 45;
	public static int boyEyeIndex = 0, boyEyeCount = 35;
	public static int boyHairIndex = 0, boyHairCount = 12;
	public static int boyHatIndex = 0, boyHatCount = 25;
	public static int boyJacketIndex = 0, boyJacketCount = 48;
	public static int boyPantIndex = 0, boyPantCount = 45;

	public static int girlSkinIndex = 0, girlSkinCount = 27;
	public static int girlEyeIndex = 0, girlEyeCount = 31;
	public static int girlGlassIndex = 0, girlGlassCount = 10;
	public static int girlHairIndex = 0, girlHairCount = 58;
	public static int girlHatIndex = 0, girlHatCount = 16;
	public static int girlJacketIndex = 0, girlJacketCount = 74;
	public static int girlPantIndex = 0, girlPantCount = 70;

	public static int specialSkinIndex = 0, specialSkinCount = 5;
	public static int specialEyeIndex = 0, specialEyeCount = 5;
	public static int specialHairIndex = 0, specialHairCount = 5;
	public static int specialHatIndex = 0, specialHatCount = 5;
	public static int specialJacketIndex = 0, specialJacketCount = 5;
	public static int specialPantIndex = 0, specialPantCount = 5;
}
