/*
 * Checks that social login provider names convert to integer constants and back, ignoring case and
 * surrounding spaces, and that an unknown name gives the normal-login constant, which converts
 * back to null.
 */
package com.norvavo.pleasefix.socialauth;

import static org.junit.Assert.*;

import org.junit.Test;

public class SocialAuthUtilsTest {

    @Test
    public void providerNamesMapToConstantsAndBack() {
        String[] names = {"facebook", "twitter", "linkedin"};
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            // Names arrive padded and upper-cased, such as " FACEBOOK ", and must still give i +
            // 1: facebook 1, twitter 2, linkedin 3.
            int provider = SocialAuthUtils.getSocialAuthProvider(" " + name.toUpperCase() + " ");
            assertEquals(i + 1, provider);
            assertEquals(name, SocialAuthUtils.getSocialAuthLoginProvider(provider));
        }
        assertEquals(SocialAuthContants.NORMAL_LOGIN, SocialAuthUtils.getSocialAuthProvider("google"));
        assertNull(SocialAuthUtils.getSocialAuthLoginProvider(SocialAuthContants.NORMAL_LOGIN));
    }
}
