package net.brabevel.common;

import android.os.Handler;

/**
 * Handler-driven countdown. A tick chain is posted at construction and re-posts every
 * countDownInterval; start() only sets running, so earlier ticks just poll.
 */
public abstract class CountDownTimer {

    public enum State{
        RUNNING, PAUSED, STOPPED, RESUMED, STARTED, FINISHED, STATUS;
    }

    /**
     * Total countdown duration in millis.
     */
    private long millisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private long countDownInterval;

    private long millisUntilFinished;

    private int remainingSecond;
    /**
     * A Handler created without a Looper binds to the creating thread's Looper, so that thread
     * must have one.
     */
    Handler handler = new Handler();

    private boolean running;
    private boolean paused;
    private boolean canceled;

    /**
     *
     * @param millisInFuture
     *            The number of millis in the future from the call to
     *            {@link #start()} until the countdown is done and
     *            {@link #onFinish()} is called.
     * @param countDownInterval
     *            The interval along the way to receive callbacks from
     */
    public CountDownTimer( long millisInFuture, long countDownInterval )
    {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.running = false;
        this.paused = false;
        this.canceled = false;
        this.millisUntilFinished = millisInFuture;
        initialize();
    }

    /**
     * This cancels the counter by stopping the handler & marking as cancelled.
     */
    public synchronized void cancel()
    {
        canceled = true;
        if( handler != null )
        {
            // Remove any callbacks and messages from the queue.
            handler.removeCallbacksAndMessages( null );
            handler = null;
        }
    }

    /**
     * Each call posts a new self-repeating tick, and chains posted earlier keep running.
     */
    public void initialize() {
        final Runnable tick = new Runnable()
        {
            @Override
            public void run()
            {
                if( isCanceled() )
                {
                    return;
                }

                // Truncated whole seconds, used only for the trace text.
                long seconds = millisUntilFinished/1000L;
                // If not started or paused, only re-post to check again later
                if( !running || paused )
                {
                    Debug.trace(Long.toString(seconds) + " seconds remain and timer has stopped!" );
                    handler.postDelayed( this, countDownInterval );
                }
                else
                {
                    // Ending here stops the re-posting, so this chain calls onFinish once.
                    if( millisUntilFinished <= 0 )
                    {
                        running = false;
                        onFinish();
                    }
                    else
                    {
                        Debug.trace(Long.toString(seconds) + " seconds remain" );
                        // Re-schedule timer
                        millisUntilFinished -= countDownInterval;
                        // Rounds up, so 1500 ms gives 2.
                        remainingSecond = (int) Math.ceil(millisUntilFinished/1000d);
                        handler.postDelayed( this, countDownInterval );
                        onTick( millisUntilFinished );
                    }
                }
            }
        };
        handler.postDelayed( tick, countDownInterval );
    }

    public boolean isCanceled(){
        return canceled;
    }

    public boolean isFinished() {
        return !running && millisUntilFinished <= 0;
    }

    public boolean isPaused()
    {
        // A pause only counts after start().
        return paused && isStarted();
    }

    public boolean isStarted()
    {
        return running;
    }

    /**
     * Callback fired when the time is up.
     */
    abstract public void onFinish();

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished
     *            The amount of time until finished.
     */
    abstract public void onTick( long millisUntilFinished );

    public void pause()
    {
        this.paused = true;
        timerPaused( millisUntilFinished );
    }

    public void resetTimer()
    {
        this.millisUntilFinished = millisInFuture;
        this.canceled = false;
        this.paused = false;
        if( handler == null )
        {
            handler = new Handler();
        }
        // Drop the previous tick chain before posting a new one.
        handler.removeCallbacksAndMessages( null );
        initialize();
    }

    public void resume()
    {
        this.paused = false;
        timerResumed( millisUntilFinished );
    }

    /**
     * Start the countdown.
     */
    public synchronized CountDownTimer start()
    {
        this.running = true;
        return this;
    }

    /**
     * Stop the countdown.
     */
    public void stop()
    {
        // The next running tick sees 0 and calls onFinish; if not started, nothing fires until
        // start().
        this.millisUntilFinished = 0;
    }

    /**
     * Callback fired when the timer is paused.
     *
     * @param millisUntilFinished
     *            The amount of time until finished.
     */
    abstract public void timerPaused( long millisUntilFinished );

    /**
     * Callback fired when the timer is resumed.
     *
     * @param millisUntilFinished
     *            The amount of time until finished.
     */
    abstract public void timerResumed( long millisUntilFinished );

    public void updateTimer( long millisInFuture )
    {
        // Only the values change; no tick is posted or removed.
        this.millisInFuture = millisInFuture;
        this.millisUntilFinished = millisInFuture;
    }
}
