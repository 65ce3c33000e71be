/*
 * A plain code and msg pair, with no Gson annotations and no clone support.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class Fail implements Serializable {
    public int code;
    public String msg;
}
