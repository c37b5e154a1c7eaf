/*
 * Counts events as a long total held in a codahale Counter that MetricImpl stores and guards.
 * Every update takes the metric's write lock, fails once the metric is unregistered, and stamps
 * the last update time. getCount reads under the shared read lock. reset swaps in a new Counter,
 * so the total starts again from zero.
 */
package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Counter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.ep.dtm.metrics.api.ICounter;
import com.tibco.ep.dtm.metrics.api.MetricType;
import com.tibco.ep.dtm.metrics.impl.metricbean.CounterBean;

import java.time.Instant;

/**
 * Concrete implementation of ICounter API, delegates all counter operations to underlying
 * com.codahale.metrics.Counter. A Counter is designed for metrics that track an increment in count
 */
//The metric field is Private, do not expect to be directly serialized/deserialized.
public final class CounterImpl extends MetricImpl<Counter> implements ICounter {
  private static final long serialVersionUID = 492311535297459100L;

  public CounterImpl(final String name, final String description) {
    super(name, description, MetricType.COUNTER);
    setMetric(new Counter());
  }

  /**
   * Jackson uses this to rebuild a counter from JSON. The CounterBean is stored as the underlying
   * Counter that every later call uses, and the rebuilt metric comes back registered.
   */
  @JsonCreator
  private CounterImpl(@JsonProperty("name") final String name,
                      @JsonProperty("description") final String description,
                      @JsonProperty("lastResetTimeStamp") final Instant lastResetTimeStamp,
                      @JsonProperty("lastUpdatedTimeStamp") final Instant lastUpdateTimeStamp,
                      @JsonProperty("metric") final CounterBean counter) {
    super(name,
          description,
          MetricType.COUNTER,
          lastResetTimeStamp,
          lastUpdateTimeStamp,
          counter);
  }

  @Override
  public void increment() {
    runWithWriteLock(() -> {
      checkIfUnregistered();
      getMetric().inc(1);
      setLastUpdatedTimeStamp(Instant.now());
    });
  }

  @Override
  public void add(final long value) {
    runWithWriteLock(() -> {
      checkIfUnregistered();
      // The value goes straight to inc, so a negative value lowers the count: add(-3) on a count
      // of 5 leaves 2.
      getMetric().inc(value);
      setLastUpdatedTimeStamp(Instant.now());
    });
  }

  @Override
  public void decrement() {
    runWithWriteLock(() -> {
      checkIfUnregistered();
      getMetric().inc(-1);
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
  public void reset() {
    // super.reset only records the reset time and takes no lock of its own, so it runs here inside
    // the reentrant write lock. The new Counter starts at zero: three increments followed by a
    // reset make getCount return 0.
    runWithWriteLock(() -> {
      super.reset();
      setMetric(new Counter());
    });
  }
}
