/*
 * Declares three constants, BLOCK, BLOCK_WITH_HIDE and UNBLOCK, with no other members.
 */
package net.brabevel.oitalk.settings.model.data;

public enum BMType {
    BLOCK,
    BLOCK_WITH_HIDE,
    UNBLOCK;
}
