package com.lorneza.app.model.user;

/**
 * The login token a new registration gets.
 */
public class UserAuth {
    private String token;

    public String getToken() {
        return token;
    }
}
