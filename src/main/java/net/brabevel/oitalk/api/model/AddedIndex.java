package net.brabevel.oitalk.api.model;

import java.io.Serializable;

/**
 * Holds a single int, addedIndex, which is 0 unless set.
 */
public class AddedIndex implements Serializable {
	public int addedIndex;
}
