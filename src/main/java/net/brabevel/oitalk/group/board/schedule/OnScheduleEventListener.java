/*
 * Callbacks for a schedule row: a tap on the row passes its group and schedule ids, and a tap on
 * its more area passes the schedule id.
 */
package net.brabevel.oitalk.group.board.schedule;

public interface OnScheduleEventListener {
    void onItemClick(String groupId, String scheduleId);
    void onClickMoreButton(String scheduleId);
}
