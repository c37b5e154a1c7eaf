package com.tibco.ep.dtm.metrics.impl.metricbean;

import com.codahale.metrics.Counter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Read-only copy of one engine's counter, made by Jackson from what MetricParser writes.
 */
public final class CounterBean extends Counter {
  private final long count;

  @JsonCreator
  CounterBean(@JsonProperty("count") final long count) {
    this.count = count;
  }

  @Override
  public long getCount() {
    return count;
  }
}
