/*
 * Declares three constants, T_SENDER_AND_MESSAGE, T_SENDER and T_NONE, with no other members.
 */
package net.brabevel.oitalk.settings.model.data;

public enum SNType {
    T_SENDER_AND_MESSAGE,
    T_SENDER,
    T_NONE,
}
