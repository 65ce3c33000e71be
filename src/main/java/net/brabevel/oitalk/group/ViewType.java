/*
 * Two display modes for group lists: plain and selection.
 */
package net.brabevel.oitalk.group;

public enum  ViewType {
    DEFAULT,
    SELECTION
}
