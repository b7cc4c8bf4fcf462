/*
 * Converts in both directions between provider names, the SocialAuthContants codes and
 * SocialAuthAdapter provider names.
 */
package com.norvavo.pleasefix.socialauth;

import org.brickred.socialauth.android.SocialAuthAdapter;

/**
 * Maps between provider names, provider constants and SocialAuth provider enum values.
 */
public class SocialAuthUtils {
	
	/**
	 * Matching trims the name and ignores case, so " Twitter " gives TWITTER_PROVIDER; an unknown
	 * name falls back to NORMAL_LOGIN, and a null name throws NullPointerException.
	 */
	public static int getSocialAuthProvider(String strProvider) {
		if(strProvider.trim().equalsIgnoreCase("facebook")) {
			return SocialAuthContants.FACEBOOK_PROVIDER;
		} else if(strProvider.trim().equalsIgnoreCase("twitter")) {
			return SocialAuthContants.TWITTER_PROVIDER;
		} else if(strProvider.trim().equalsIgnoreCase("linkedin")) {
			return SocialAuthContants.LINKEDIN_PROVIDER;
		} else {
			return SocialAuthContants.NORMAL_LOGIN;
		}
	}
	
	/**
	 * Returns null for NORMAL_LOGIN or any unrecognised code, so callers must check the result
	 * before using it.
	 */
	public static String getSocialAuthLoginProvider(int providerType) {
		if(providerType == SocialAuthContants.FACEBOOK_PROVIDER) {
			return SocialAuthAdapter.Provider.FACEBOOK.toString();
		} else if(providerType == SocialAuthContants.TWITTER_PROVIDER) {
			return SocialAuthAdapter.Provider.TWITTER.toString();
		} else if(providerType == SocialAuthContants.LINKEDIN_PROVIDER) {
			return SocialAuthAdapter.Provider.LINKEDIN.toString();
		} else {
			return null;
		}
	}
}
