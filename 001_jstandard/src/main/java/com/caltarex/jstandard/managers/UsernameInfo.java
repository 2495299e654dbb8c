package com.caltarex.jstandard.managers;

import com.caltarex.jstandard.event.StatusEnum;

/**
 * The answer of {@link ResourceManagerFactory#acquireUsername}: the user name and password to
 * connect with, and the status of the call. Both are null when the status is an error.
 */
public class UsernameInfo {

    private final String username;
    private final String password;
    private final StatusEnum<?> status;

    public UsernameInfo(String username, String password, StatusEnum<?> status) {
        this.username = username;
        this.password = password;
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public StatusEnum<?> getStatus() {
        return status;
    }
}
