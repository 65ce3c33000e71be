/*
 * Callbacks from timeline rows to their host: taps on files, links, maps, replies, shares, likes,
 * profiles, items and the more button, plus requests to fetch or look up a link preview.
 */
package net.brabevel.oitalk.group.board.timeline;

import net.brabevel.oitalk.api.model.Timeline;
import net.brabevel.oitalk.api.model._Map;

public interface OnTimelineEventListener
{
	void onClickFile(String url);
	void onClickUrl(String url);
	void onClickMap(_Map map);
	void onClickReply(Timeline timeline);
	void onClickShare(Timeline timeline);
	void onClickGood(String timelineId, boolean good);
	void onClickProfile(String groupId, String userId, String account, String
		name, boolean isProfile);
	void onClickItem(Timeline timeline);
	void onClickMoreButton(String timelineId);
	void onItemClickImportantTimeline();
	void getUrlPreview(String timeline, String url);
	void findUrlPreview(String timelineId, String url);
}
