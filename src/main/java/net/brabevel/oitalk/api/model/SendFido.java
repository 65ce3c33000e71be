/*
 * Carries one resultCode string in a public field without Gson annotations.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class SendFido  implements Serializable {
    public String resultCode;
}
