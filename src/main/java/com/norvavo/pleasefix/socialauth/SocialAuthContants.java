package com.norvavo.pleasefix.socialauth;

/**
 *  Contains constant values for social auth providers.
 *
 */
public interface SocialAuthContants {
	int NORMAL_LOGIN = 0;
	int FACEBOOK_PROVIDER = 1;
	int TWITTER_PROVIDER = 2;
	int LINKEDIN_PROVIDER = 3;
}
