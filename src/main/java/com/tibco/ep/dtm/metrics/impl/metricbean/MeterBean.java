/*
 * Replaces a live codahale Meter's figures with fixed ones read back from JSON. The Jackson
 * constructor takes the count and the one, five and fifteen minute and mean rates under the keys
 * m1Rate, m5Rate, m15Rate and meanRate, and each override returns its stored field.
 */
package com.tibco.ep.dtm.metrics.impl.metricbean;

import com.codahale.metrics.Meter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Read-only copy of one engine's meter, made by Jackson from what MetricParser writes.
 */
public final class MeterBean extends Meter {
  private final long count;
  private final double oneMinuteRate;
  private final double fiveMinuteRate;
  private final double fifteenMinuteRate;
  private final double meanRate;

  /**
   * The inherited mark methods still update the parent Meter's own state, which none of these
   * getters read.
   */
  @JsonCreator
  MeterBean(@JsonProperty("count") final long count,
            @JsonProperty("m1Rate") final double oneMinuteRate,
            @JsonProperty("m5Rate") final double fiveMinuteRate,
            @JsonProperty("m15Rate") final double fifteenMinuteRate,
            @JsonProperty("meanRate") final double meanRate) {
    this.count = count;
    this.oneMinuteRate = oneMinuteRate;
    this.fiveMinuteRate = fiveMinuteRate;
    this.fifteenMinuteRate = fifteenMinuteRate;
    this.meanRate = meanRate;
  }

  @Override
  public long getCount() {
    return count;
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
  public double getMeanRate() {
    return meanRate;
  }
}
