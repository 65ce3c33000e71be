/*
 * Plain holder pairing a day string with a total time, with no Gson annotations.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class OicallLogSub implements Serializable {
    public OicallLogSub() {
    }

    // default
    public String day;
    public int totalTime;
}
