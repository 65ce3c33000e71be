/*
 * Lists the two chat modes: default and complaint reporting.
 */
package net.brabevel.oitalk.chat.data;

public enum ChatMode
{
    // 기본모드
    DEFAULT,
    // 민원접수
    REPORT
}
