/*
 * Plain holder for a survey's _id and name, with no logic.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class Survey implements Serializable {

    public String _id;
    public String name;
}
