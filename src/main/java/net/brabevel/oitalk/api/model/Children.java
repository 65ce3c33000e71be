/*
 * Holds a name and id pair, used as the element type of Department.children.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class Children implements Serializable {
    public String name;
    public String _id;

}
