package com.tibco.ep.dtm.metrics.impl.metricbean;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Snapshot;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Read-only copy of one engine's histogram, made by Jackson from what MetricParser writes. It has
 * no reservoir of its own: the count and the snapshot are the ones written.
 */
public final class HistogramBean extends Histogram {
  private final long count;
  private final SnapshotBean snapshot;

  @JsonCreator
  HistogramBean(@JsonProperty("count") final long count,
                @JsonProperty("snapshot") final SnapshotBean snapshot) {
    super(null);
    this.count = count;
    this.snapshot = snapshot;
  }

  @Override
  public long getCount() {
    return count;
  }

  @Override
  public Snapshot getSnapshot() {
    return snapshot;
  }
}
