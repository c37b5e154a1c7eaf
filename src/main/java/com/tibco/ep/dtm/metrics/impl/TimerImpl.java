package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Timer;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.ep.dtm.metrics.api.IRates;
import com.tibco.ep.dtm.metrics.api.IReservoir;
import com.tibco.ep.dtm.metrics.api.ISnapshot;
import com.tibco.ep.dtm.metrics.api.ITimer;
import com.tibco.ep.dtm.metrics.api.MetricException;
import com.tibco.ep.dtm.metrics.api.MetricType;
import com.tibco.ep.dtm.metrics.api.TimeContext;
import com.tibco.ep.dtm.metrics.impl.metricbean.TimerBean;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * Concrete implementation of ITimer API, delegates the operation to underlying
 * com.codahale.metrics.Timer. A Timer measures the rate of events and the distribution of their
 * durations.
 */
//The metric field is Private, do not expect to be directly serialized/deserialized.
public final class TimerImpl extends MetricImpl<Timer> implements ITimer {
  private static final long serialVersionUID = -1622408583140285167L;
  private final IReservoir reservoir;

  /**
   * The reservoir must be a ReservoirImpl, as for HistogramImpl. The configuration is kept so that
   * reset can build a fresh reservoir.
   */
  public TimerImpl(final String name, final String description, final IReservoir reservoir) {
    super(name, description, MetricType.TIMER);
    assert (reservoir instanceof ReservoirImpl) : reservoir.toString();
    this.reservoir = reservoir;
    setMetric(new Timer(((ReservoirImpl)reservoir).getReservoir()));
  }

  @JsonCreator
  private TimerImpl(@JsonProperty("name") final String name,
                    @JsonProperty("description") final String description,
                    @JsonProperty("lastResetTimeStamp") final Instant lastResetTimeStamp,
                    @JsonProperty("lastUpdatedTimeStamp") final Instant lastUpdateTimeStamp,
                    @JsonProperty("metric") final TimerBean timer) {
    super(name,
          description,
          MetricType.TIMER,
          lastResetTimeStamp,
          lastUpdateTimeStamp,
          timer);
    // A deserialized timer carries no reservoir configuration, so this field stays null.
    this.reservoir = null;
  }

  @Override
  public void addValue(final Duration duration) {
    runWithWriteLock(() -> {
      checkIfUnregistered();
      getMetric().update(duration);
      setLastUpdatedTimeStamp(Instant.now());
    });
  }

  @Override
  public <T> T time(final Callable<T> event) throws MetricException {
    // The timed code runs outside the lock; the duration is recorded when the context closes,
    // even when the code throws.
    final TimeContext context = time();
    try {
      return event.call();
    } catch (Exception exception) {
      throw new MetricException(exception.getMessage(), exception);
    } finally {
      context.close();
    }
  }

  @Override
  public <T> T time(final Supplier<T> event) {
    try (TimeContext context = time()) {
      return event.get();
    }
  }

  @Override
  public void time(final Runnable event) {
    try (TimeContext context = time()) {
      event.run();
    }
  }

  @Override
  public TimeContext time() {
    return runWithLock(ReadWriteLockMode.READ, () -> {
      checkIfUnregistered();
      return new TimeContext(this);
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
      return new SnapshotImpl(getMetric().getSnapshot());
    });
  }

  @Override
  public IRates getRates() {
    return runWithLock(ReadWriteLockMode.READ, () -> {
      checkIfUnregistered();
      return new RatesImpl(getMetric());
    });
  }

  @Override
  public void reset() {
    runWithWriteLock(() -> {
      super.reset();
      assert (reservoir instanceof ReservoirImpl) : reservoir.toString();
      // A new Timer with a new reservoir from the same configuration drops all durations, the
      // count and the rates.
      setMetric(new Timer(((ReservoirImpl)reservoir).getReservoir()));
    });
  }

  @Override
  public String toString() {
    return super.toString() + ", reservoir: " + reservoir;
  }
}
