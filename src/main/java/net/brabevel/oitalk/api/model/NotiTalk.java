package net.brabevel.oitalk.api.model;

import java.io.Serializable;

/**
 * state holds the on or off string. The protected clone() returns Object, so callers must cast.
 */
public class NotiTalk implements Serializable, Cloneable {
    public String state;                            // on/off
    public String update_dt;

	/**
	 * A normal clone() method. All scalar fields can be
	 * copied with super.clone(), so all we need to do here
	 * is clone() the reference fields to avoid sharing refs.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return (NotiTalk) super.clone();
	}
}
