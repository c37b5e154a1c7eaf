/*
 * Freezes a Metered's one, five and fifteen minute rates and its mean rate at the moment of
 * construction, each rounded by MetricImpl.scaleValue. Later events on the source do not change an
 * existing RatesImpl.
 */
package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Metered;
import com.tibco.ep.dtm.metrics.api.IRates;

public final class RatesImpl implements IRates {
  private static final long serialVersionUID = 8179587462350385521L;
  private final double oneMinuteRate;
  private final double fiveMinuteRate;
  private final double fifteenMinuteRate;
  private final double meanRate;

  /**
   * This constructor is package-private; MeterImpl.getRates builds it while holding the meter's
   * read lock.
   */
  RatesImpl(final Metered metered) {
    oneMinuteRate = MetricImpl.scaleValue(metered.getOneMinuteRate());
    fiveMinuteRate = MetricImpl.scaleValue(metered.getFiveMinuteRate());
    fifteenMinuteRate = MetricImpl.scaleValue(metered.getFifteenMinuteRate());
    // The Metered's overall mean rate, which getMeanMinuteRate answers. For example, 3.14159 is
    // stored as 3.14.
    meanRate = MetricImpl.scaleValue(metered.getMeanRate());
  }

  @Override
  public double getOneMinuteRate() {
    return oneMinuteRate;
  }

  @Override
  public double getFiveMinuteRate() {
    return fiveMinuteRate;
  }

  @Override
  public double getFifteenMinuteRate() {
    return fifteenMinuteRate;
  }

  @Override
  public double getMeanMinuteRate() {
    return meanRate;
  }

  @Override
  public String toString() {
    return "Rates{" + ", oneMinuteRate=" + oneMinuteRate + ", fiveMinuteRate=" + fiveMinuteRate +
           ", fifteenMinuteRate=" + fifteenMinuteRate + ", meanMinuteRate=" + meanRate + '}';
  }
}
