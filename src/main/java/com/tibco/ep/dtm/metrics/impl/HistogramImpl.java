/*
 * Records long values into a codahale Histogram whose sampling comes from the IReservoir passed
 * in. The reservoir object is kept as a recipe: ReservoirImpl.getReservoir builds a fresh codahale
 * reservoir both at construction and at reset. As a result, reset discards all samples but keeps
 * the same sampling policy. Updates take the write lock and stamp the update time. Count and
 * snapshot reads share the read lock and fail after the metric is unregistered.
 */
package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Histogram;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.ep.dtm.metrics.api.IHistogram;
import com.tibco.ep.dtm.metrics.api.IReservoir;
import com.tibco.ep.dtm.metrics.api.ISnapshot;
import com.tibco.ep.dtm.metrics.api.MetricType;
import com.tibco.ep.dtm.metrics.impl.metricbean.HistogramBean;

import java.time.Instant;

/**
 * Concrete implementation of IHistogram API, delegates the operation to underlying
 * com.codahale.metrics.Histogram. A Histogram is designed for metrics that measure the statistical
 * distribution of a value
 */
//The metric field is Private, do not expect to be directly serialized/deserialized.
public final class HistogramImpl extends MetricImpl<Histogram> implements IHistogram {
  private static final long serialVersionUID = -5670021394614042829L;
  /**
   * Kept so that reset can build a new reservoir of the same kind. It is null when the histogram
   * was rebuilt from JSON.
   */
  private final IReservoir reservoir;

  public HistogramImpl(final String name,
                       final String description,
                       final IReservoir reservoir) {
    super(name, description, MetricType.HISTOGRAM);
    // Only ReservoirImpl subclasses can produce a codahale reservoir, hence the cast. When
    // assertions are enabled, the assertion reports any other implementation; when they are not,
    // the cast throws ClassCastException.
    assert (reservoir instanceof ReservoirImpl) : reservoir.toString();
    this.reservoir = reservoir;
    setMetric(new Histogram(((ReservoirImpl)reservoir).getReservoir()));
  }

  @JsonCreator
  private HistogramImpl(@JsonProperty("name") final String name,
                        @JsonProperty("description") final String description,
                        @JsonProperty("lastResetTimeStamp") final Instant lastResetTimeStamp,
                        @JsonProperty("lastUpdatedTimeStamp") final Instant lastUpdateTimeStamp,
                        @JsonProperty("metric") final HistogramBean histogram) {
    super(name,
          description,
          MetricType.HISTOGRAM,
          lastResetTimeStamp,
          lastUpdateTimeStamp,
          histogram);
    this.reservoir = null;
  }

  @Override
  public void addValue(final long value) {
    runWithWriteLock(() -> {
      checkIfUnregistered();
      getMetric().update(value);
      setLastUpdatedTimeStamp(Instant.now());
    });
  }

  @Override
  public long getCount() {
    return runWithLock(ReadWriteLockMode.READ, () -> {
      checkIfUnregistered();
      return getMetric().getCount();
    });
  }

  @Override
  public ISnapshot getSnapshot() {
    return runWithLock(ReadWriteLockMode.READ, () -> {
      checkIfUnregistered();
      // The codahale snapshot is wrapped in SnapshotImpl while the read lock is still held.
      return new SnapshotImpl(getMetric().getSnapshot());
    });
  }

  @Override
  public void reset() {
    runWithWriteLock(() -> {
      super.reset();
      assert (reservoir instanceof ReservoirImpl) : reservoir.toString();
      // After this, getCount returns 0, because the new Histogram has not seen any values.
      setMetric(new Histogram(((ReservoirImpl)reservoir).getReservoir()));
    });
  }

  @Override
  public String toString() {
    return super.toString() + ", reservoir: " + reservoir;
  }
}
