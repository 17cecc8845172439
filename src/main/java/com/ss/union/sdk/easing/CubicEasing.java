/*
 * Implements cubic easing curves where each result is beginValue plus a fraction of targetValue,
 * so targetValue acts as the total change rather than the end point.
 */
package com.ss.union.sdk.easing;

public class CubicEasing implements Easing {

    @Override
    public double easeOut(double currentTime, double beginValue, double targetValue, double duration) {
        currentTime /= duration;
        currentTime--;
        // At currentTime = duration the time becomes 0 here, so the result is targetValue * 1 +
        // beginValue.
        return targetValue * (currentTime * currentTime * currentTime + 1) + beginValue;
    }

    @Override
    public double easeInOut(double currentTime, double beginValue, double targetValue, double duration) {
        // Time is counted in half-durations: 0..1 accelerates, and the second half is shifted to
        // -1..0 so it decelerates; at currentTime = duration it yields beginValue + targetValue.
        currentTime /= duration / 2;
        if (currentTime < 1) {
            return targetValue / 2 * currentTime * currentTime * currentTime + beginValue;
        }
        currentTime -= 2;
        return targetValue / 2 * (currentTime * currentTime * currentTime + 2) + beginValue;
    }

}
