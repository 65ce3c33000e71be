/*
 * An empty class in the chat image viewer presenter package, declaring no members.
 */
package net.brabevel.oitalk.imageviewer.chat.presenter;

public class CIDVContract {
}
