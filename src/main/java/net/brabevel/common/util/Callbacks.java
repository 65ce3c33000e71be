/*
 * Groups callback interfaces. Callback0 takes no arguments, while Callback1 to Callback4 take an
 * int error followed by zero to three Object results, with SUCCESS and FAIL as shared codes.
 */
package net.brabevel.common.util;

public class Callbacks {

    public static final int SUCCESS = 0;
    public static final int FAIL = -1;

    public interface Callback0 {
        void onDone();
    }

    public interface Callback1 {
        void onDone(int error);
    }

    public interface Callback2 {
        void onDone(int error, Object p1);
    }

    public interface Callback3 {
        void onDone(int error, Object p1, Object p2);
    }

    public interface Callback4 {
        void onDone(int error, Object p1, Object p2, Object p3);
    }
}
