/*
 * Serializable pair of an invitation type and its value, set directly or through the two-argument
 * constructor.
 */
package net.brabevel.oitalk.api.model;

import java.io.Serializable;

public class InvitaionTarget implements Serializable {
	public String inv_type;
	public String value;

	public InvitaionTarget() {
	}

	public InvitaionTarget(String inv_type, String value) {
		this.inv_type = inv_type;
		this.value = value;
	}
}
