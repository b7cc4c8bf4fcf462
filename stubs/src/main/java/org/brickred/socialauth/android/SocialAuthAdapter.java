// Stands in for SocialAuth-Android's org.brickred.socialauth.android.SocialAuthAdapter: only its Provider
// enum, whose names are the lower-case provider names.
package org.brickred.socialauth.android;

public class SocialAuthAdapter {

    public enum Provider {
        FACEBOOK("facebook"), TWITTER("twitter"), LINKEDIN("linkedin");

        private final String mName;

        Provider(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }
}
