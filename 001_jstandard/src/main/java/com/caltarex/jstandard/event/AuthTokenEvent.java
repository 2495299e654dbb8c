package com.caltarex.jstandard.event;

/**
 * The authentication tokens issued for a user, in the order the server sent them (possibly none).
 * The event carries no status constant of its own: its type stands for the status, and the code
 * is the type's ordinal (SUCCESS 0, ERROR 1).
 */
public class AuthTokenEvent extends StatusEvent {
    private static final long serialVersionUID = -2188960412706551794L;
    private final String[] authTokens;

    public AuthTokenEvent(Object source, StatusEnum.TYPE type, String[] authTokens) {
        super(source, type);
        this.authTokens = authTokens;
    }

    public String[] getAuthTokens() {
        return authTokens;
    }
}
