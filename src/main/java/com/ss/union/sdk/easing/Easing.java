/*
 * Defines easing curves that map elapsed time to an interpolated value, in ease-out and
 * ease-in-out forms.
 */
package com.ss.union.sdk.easing;

public interface Easing {
    public double easeOut(double currentTime, double beginValue, double targetValue, double duration);

    public double easeInOut(double currentTime, double beginValue, double targetValue, double duration);
}
