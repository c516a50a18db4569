/*
 * Reply that holds a success string plus an access token and a refresh token.
 */
package com.velvania.velvania.model.network;

public class GetAccessTokenResponse {
    public String success;
    public String accessToken;
    public String refreshToken;
}
