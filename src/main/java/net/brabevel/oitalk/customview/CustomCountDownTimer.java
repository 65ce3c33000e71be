package net.brabevel.oitalk.customview;

import android.os.Handler;

import net.brabevel.common.Debug;

/**
 * Counts down by reposting one Runnable every countDownInterval on the Handler's looper. Nothing
 * is subtracted until start() sets running.
 */
public abstract class CustomCountDownTimer {
    private long countDownInterval = 0L;

    private boolean canceled = false;

    private boolean paused = false;

    private boolean running = false;

    private long millisInFuture = 0L;

    private long millisRemaining = 0L;

    private int secondsRemaining = 0;

    /**
     * new Handler() binds to the looper of the constructing thread, so the timer must be created
     * on a thread that has one.
     */
    Handler handler = new Handler();

    public enum State{RUNNING, PAUSED, STOPPED, RESUMED, STARTED, FINISHED, STATUS}

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) //Construct a timer
    {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.running = false;
        this.paused = false;
        this.canceled = false;
        this.millisRemaining = millisInFuture;

        initialize();
    }

    public synchronized void cancel() //Cancel the timer
    {
        this.canceled = true;

        if (handler != null) {
            // If no more posts are expected, it removes all Callbacks available in the handler and set the Handler to null
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void initialize() {//Do the processing
        Runnable countDown = new Runnable() {
            @Override
            public void run() {
                // Checked first, because cancel() nulls the handler and the reposts below would
                // otherwise fail.
                if (isCanceled()) {
                    return;
                }

                final long nSecRemain = millisRemaining / 1000;

                // While not started or paused, the runnable keeps reposting itself without
                // touching the remaining time. This lets resume() continue from where it stopped.
                if (running && !paused) {
                    if (millisRemaining <= 0) {
                        running = false;

                        onFinish();
                    } else {
                        Debug.trace(Long.toString(nSecRemain) + " seconds remain");

                        // Decremented before onTick. With 3000 ms and a 1000 ms interval, ticks
                        // report 2000, 1000 and 0, and onFinish comes one interval after the last
                        // tick.
                        millisRemaining -= countDownInterval;
                        // Rounded up, so 2500 ms remaining counts as 3 seconds.
                        secondsRemaining = (int) Math.ceil(((double) millisRemaining) / 1000);

                        handler.postDelayed(this, countDownInterval);

                        onTick(millisRemaining);
                    }
                } else {
                    Debug.trace(Long.toString(nSecRemain) + " seconds remain and timer has stopped!");

                    handler.postDelayed(this, countDownInterval);
                }

            }
        };

        // cancel() drops the handler, so a reset after cancel needs a new one
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(countDown, countDownInterval);
    }

    public boolean isCanceled() //Is the timer canceled?
    {
        return canceled;
    }

    public boolean isPaused() {
        // Paused only counts once the timer has been started.
        return paused && isStarted();
    }

    public boolean isStarted() { //Has the timer started?
        return running;
    }

    public abstract void onFinish();
    //The Method is Called on Finish

    public abstract void onTick(long nMillisRemain);

    public void pause() { //Pause the timer
        paused = true;

        timerPaused(millisRemaining);
    }

    public void resetTimer() { //Reset the timer so it can be run again
        millisRemaining = millisInFuture;
        canceled = false;
        paused = false;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        initialize();
    }

    public void resume() {
        this.paused = false;

        timerResumed(millisRemaining);
    }

    public synchronized CustomCountDownTimer start() {
        //Start the timer
        running  = true;

        return this;
    }

    public void stop() { //Stop the timer
        // A running timer then finishes on its next run.
        millisRemaining = 0L;
    }

    public abstract void timerPaused(long nMillisRemain);

    public abstract void timerResumed(long nMillisRemain);

    public void updateTimer(long nMillisInFuture) { //Update the timer with a new millisInFuture
        this.millisInFuture = nMillisInFuture;
        this.millisRemaining = nMillisInFuture;
    }
}
