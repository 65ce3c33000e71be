/*
 * Describes a layout manager that turns a fling velocity into a target position and reports a
 * fixed scroll position.
 */
package net.brabevel.oitalk.imageviewer.base;

public interface ISnappyLayoutManager {
    int getPositionForVelocity(int velocityX, int velocityY);

    int getFixScrollPos();
}
