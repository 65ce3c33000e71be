/*
 * A cubic ease-in-out TypeEvaluator for ValueAnimator. evaluate turns the animator's fraction into
 * elapsed time on the stored duration. calculate returns a value that speeds up over the first
 * half and slows down over the second. The duration cancels out, so any positive value gives the
 * same curve.
 */
package net.brabevel.oitalk.customview;

import android.animation.TypeEvaluator;

public class Easing implements TypeEvaluator<Number> {
    private float duration;

    public Easing(final float duration)
    {
        this.duration = duration;
    }

    public float calculate(float elapsedTime, float initialValue, float valueChange, float duration)
    {
        float d = duration / 2;
        float t = elapsedTime / d;

        float retVal;
        // With initialValue 0 and valueChange 100, a quarter of the way (t 0.5) gives 50 * 0.125 =
        // 6.25; halfway (t 1) takes the else branch, where t becomes -1 and the result is 50 * (-1
        // + 2) = 50.
        if (t < 1) {
            retVal = valueChange / 2 * t * t * t + initialValue;
        } else {
            t = t - 2;
            retVal = valueChange / 2 * (t * t * t + 2) + initialValue;
        }

        return retVal;
    }

    @Override
    public Number evaluate(float fraction, Number startValue, Number endValue) {
        return calculate(duration * fraction, startValue.floatValue(),
                endValue.floatValue() - startValue.floatValue(),
                duration);
    }
}
