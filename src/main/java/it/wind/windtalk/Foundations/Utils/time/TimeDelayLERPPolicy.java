/*
 * Contract for computing the amount TimeDelay adds on increase and subtracts on decrease.
 */
package it.wind.windtalk.Foundations.Utils.time;

public interface TimeDelayLERPPolicy {

    public double getIncreaseFactor(TimeDelay delay);

    public double getDecreaseFactor(TimeDelay delay);

}
