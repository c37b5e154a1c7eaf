package com.tibco.ep.dtm.metrics.impl.metricbean;

import com.codahale.metrics.Clock;
import com.codahale.metrics.Timer;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Read-only copy of one engine's timer, made by Jackson from what MetricParser writes. Timer
 * answers the rates from its meter and the count and snapshot from its histogram, so both are
 * read-only copies too.
 */
public final class TimerBean extends Timer {
  @JsonCreator
  TimerBean(@JsonProperty("count") final long count,
            @JsonProperty("m1Rate") final double oneMinuteRate,
            @JsonProperty("m5Rate") final double fiveMinuteRate,
            @JsonProperty("m15Rate") final double fifteenMinuteRate,
            @JsonProperty("meanRate") final double meanRate,
            @JsonProperty("snapshot") final SnapshotBean snapshot) {
    super(new MeterBean(count, oneMinuteRate, fiveMinuteRate, fifteenMinuteRate, meanRate),
          new HistogramBean(count, snapshot),
          Clock.defaultClock());
  }
}
