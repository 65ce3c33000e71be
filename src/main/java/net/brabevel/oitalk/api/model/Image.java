/*
 * Minimal serializable holder for a single image URL string.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class Image implements Serializable {
    public String url;
}
