package com.nordevia.java.sdk.net;

/**
 * User name (email) and password sent as HTTP basic authentication.
 */
public class PasswordAuthentication {
    private final String userName;
    private final String password;

    public PasswordAuthentication(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
