/*
 * Describes one row of a poll detail list: a type (one of two headers, a footer or an item) plus
 * an index into the poll's items. The constructor works out pollItemId once from the poll, and
 * findPollItem looks items up by id. Only the selected flag can change after construction.
 */
package net.brabevel.oitalk.chat.poll.data;

import java.util.List;

import net.brabevel.oitalk.api.model.Poll;
import net.brabevel.oitalk.api.model.PollItem;

@SuppressWarnings("unused")
public class PollDetailItem {
	public static final int	T_HEADER_0 = 0;
	public static final int	T_HEADER_1 = 1;
	public static final int T_FOOTER = 2;
	public static final int	T_ITEM = 3;

	private int type = T_HEADER_0;

	/**
	 * -1 means the row is tied to no poll item; the constructor then sets pollItemId to "-1".
	 */
	private int idx = -1;
	private String name = "";
	private String profileUrl = "";
	private String pollItemId;
	private String date = "";
	private boolean selected = false;
	private Poll poll;

	public PollDetailItem(int type, int idx) {
		this(type, idx, "", "", "", false, null);
	}

	public PollDetailItem(int type, int idx, String name, String date, String profileUrl, boolean selected, Poll poll) {
		this.type = type;
		this.idx = idx;
		this.name = name;
		this.date = date;
		this.profileUrl = profileUrl;
		this.selected = selected;
		this.poll = poll;

		// For example, idx 2 whose poll item at 2 has _id "x" gives pollItemId "x". The same idx
		// with a null poll, or with getPollItem returning null, gives "2".
		PollItem pollItem = null;
		if (idx > -1 && poll != null)
			pollItem = poll.getPollItem(idx);

		if (pollItem != null) {
			pollItemId = pollItem._id;
		} else {
			pollItemId = Integer.toString(idx);
		}
	}

	public PollDetailItem(int type, int idx, boolean selected, Poll poll) {
		this(type, idx, "", "", "", selected, poll);
	}

	/**
	 * Scans poll.items in order and returns the first item whose non-null _id equals the argument.
	 * It returns null when there is no poll, the item list is null or empty, or nothing matches.
	 */
	public PollItem findPollItem(String pollItemId) {
		List<PollItem> pollItems = null;
		if (poll != null)
			pollItems = poll.items;
		if (pollItems == null || pollItems.isEmpty())
			return null;

		for (PollItem selectedPoll : pollItems) {
			if (selectedPoll._id != null && selectedPoll._id.equals(pollItemId))
				return selectedPoll;
		}

		return null;
	}

	public String getDate() {
		return date;
	}

	public int	getIdx() { return idx; }

	/**
	 * The id is just the index, so rows that share an idx, such as headers built with -1, also
	 * share an item id.
	 */
	public long	getItemId() {
		return idx;
	}

	public String	getName() {
		return name;
	}

	public Poll getPoll() {
		return poll;
	}

	public String getPollItemId() {
		return pollItemId;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public int	getType() { return type; }

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
