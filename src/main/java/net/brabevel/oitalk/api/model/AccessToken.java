/*
 * Serializable pair of an access token string and its client secret.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class AccessToken implements Serializable {
    public String token;
    public String client_secret;
}
