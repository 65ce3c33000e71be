/*
 * String keys for the notice, schedule and timeline article kinds.
 */
package net.brabevel.oitalk.group;

public interface ArticleType {

    String NOTICE = "notice";
    String SCHEDULE = "schedule";
    String TIMELINE = "timeline";
}
