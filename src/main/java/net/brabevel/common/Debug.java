/*
 * Gathers static logging and timing calls. Every logging and timing method ends in an empty body,
 * so calls print nothing, while exception prints the stack trace. The one-argument timing
 * overloads delegate to the two-argument ones. TimerRegistry holds a synchronized map from a label
 * to an entry stamped with its creation time.
 */
package net.brabevel.common;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Debug {

    private static TimerRegistry timers = new TimerRegistry();
    /**
     * Debug & Log
     */
    @SuppressWarnings("unused")
	private static final boolean DEBUG_ENABLED = false;
    @SuppressWarnings("unused")
	private static final String TAG = "oitalk_debug";

    public static void error(String msg)
    {
    }

    public static void exception(Exception e )
    {
        // printStackTrace writes to standard error.
        e.printStackTrace();

        if (e.getMessage() != null)
            e.getMessage();
    }

    public static void beginTimeTracking( String label )
    {
        beginTimeTracking( label, "" );
    }

    public static void beginTimeTracking( String label, String addContext )
    {
    }

    public static void endTimeTracking( String label )
    {
        endTimeTracking( label, null );
    }

    public static void endTimeTracking( String label, String addContext )
    {
    }

    public static void log( String msg )
    {
    }

    public static void trace( String msg )
    {
    }

    public static void trace( String template, String msg )
    {
    }

    public static void warning( String msg )
    {
    }

    private static class TimerRegistry {

        private Map<String,TimerEntry> timings = new HashMap<String,TimerEntry>();

        class TimerEntry {

            private String label;
            /**
             * Milliseconds since the epoch from Date, held as a double.
             */
            private double startTime;

            public TimerEntry(String label )
            {
                this.label = label;
                this.startTime = new Date().getTime();
            }

            public double getStartTime()
            {
                return this.startTime;
            }

            public String getLabel()
            {
                return this.label;
            }
        }

        /**
         * Returns null when no timer uses the label.
         */
        public synchronized TimerEntry removeTimer( String label )
        {
            return timings.remove( label );
        }

        public synchronized TimerEntry addTimer( String label, String addContext )
        {
            // The entry's own label is addContext while the map key is label; adding the same
            // label again replaces the earlier entry.
            TimerEntry entry = new TimerEntry( addContext );
            timings.put( label, entry );
            return entry;
        }
    }
}
