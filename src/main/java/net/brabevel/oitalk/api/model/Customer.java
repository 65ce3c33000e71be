/*
 * Plain serializable holder for a customer id, name and tel_e164 string.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class Customer implements Serializable {
    public String _id;
    public String name;
    public String tel_e164;

    public Customer() {

    }

}
