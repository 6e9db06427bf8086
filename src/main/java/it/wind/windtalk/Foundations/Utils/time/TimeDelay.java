/*
 * Holds a delay that callers grow or shrink through a pluggable policy and read back through
 * getDelay, clamped to the range from min to max. The raw field starts at 0 and is never clamped
 * itself, so repeated increases can carry it past max while getDelay keeps reporting max.
 */
package it.wind.windtalk.Foundations.Utils.time;

public class TimeDelay {

    public TimeDelay(double min, double max, TimeDelayLERPPolicy policy) {
        this.min = min;
        this.max = max;
        this.policy = policy;
    }

    private double max;

    private double min;

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    private TimeDelayLERPPolicy policy;

    public TimeDelayLERPPolicy getPolicy() {
        return policy;
    }

    private double delay;

    public void increase() {
        // The policy receives this object, so the default policy derives the step from the clamped
        // getDelay value, not from the raw field.
        delay += policy.getIncreaseFactor(this);
    }

    public void decrease() {
        delay -= policy.getDecreaseFactor(this);
    }

    public void reset() {
        // This is the only place where the raw value is set to a known point inside the range.
        delay = min;
    }

    public double getDelay() {
        // Example with min 1 and max 10: a raw value of 12 reads as 10, and -3 reads as 1.
        if (delay < min)
            return min;
        else if (delay >= max)
            return max;
        else
            return delay;
    }

}
