/*
 * Plain holder for a single tranId string, with no logic.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class TranId implements Serializable {

    public String tranId;
}
