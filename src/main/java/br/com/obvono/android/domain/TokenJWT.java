package br.com.obvono.android.domain;

/**
 * The payload of the API's token.
 */
public class TokenJWT {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
