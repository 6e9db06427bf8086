/*
 * Step sizes scale with the clamped current delay: increase adds half of it, and decrease
 * subtracts twice it.
 */
package it.wind.windtalk.Foundations.Utils.time;

public class DefaultLERPPolicy implements TimeDelayLERPPolicy {
    @Override
    public double getIncreaseFactor(TimeDelay delay) {
        return delay.getDelay() * 0.5D;
    }

    @Override
    public double getDecreaseFactor(TimeDelay delay) {
        return delay.getDelay() / 0.5D;
    }
}
