/*
 * Article kind names, long and one-letter, plus the enum Article.getTypeValue maps them onto.
 */
package net.brabevel.oitalk.api.model;

public interface ArticleType
{
	String AT_TIMELINE = "timeline";
	String AT_SCHEDULE = "schedule";
	String AT_NOTI = "noti";

	String AT_T = "T";
	String AT_S = "S";
	String AT_N = "N";

	enum _Value {
		N, S, T;
	}
}
