/*
 * Measures event rates with a codahale Meter whose moving averages are either exponential or
 * sliding-window, chosen by the MovingAverageType given at construction. The chosen type is stored
 * so that reset can build a new Meter of the same kind, which clears the count and the rates.
 * Marking events takes the write lock, rejects unregistered meters and stamps the update time,
 * while count and rate reads share the read lock. getRates copies the one, five and fifteen minute
 * rates and the mean rate, rounded, into a RatesImpl.
 */
package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.ExponentialMovingAverages;
import com.codahale.metrics.Meter;
import com.codahale.metrics.SlidingTimeWindowMovingAverages;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.ep.dtm.metrics.api.IMeter;
import com.tibco.ep.dtm.metrics.api.IRates;
import com.tibco.ep.dtm.metrics.api.MetricType;
import com.tibco.ep.dtm.metrics.api.MovingAverageType;
import com.tibco.ep.dtm.metrics.dtm.MetricsMessageBundles;
import com.tibco.ep.dtm.metrics.impl.metricbean.MeterBean;

import java.text.MessageFormat;
import java.time.Instant;

/**
 * Concrete implementation of IMeter API, delegates all meter operations to underlying
 * com.codahale.metrics.Meter. A Meter is a measure of the rate of events over time.
 */
//The metric field is Private, do not expect to be directly serialized/deserialized.
public final class MeterImpl extends MetricImpl<Meter> implements IMeter {
  private static final long serialVersionUID = 1265506698995202479L;
  /**
   * Selects which averaging a new Meter uses. It is null for a meter rebuilt from JSON.
   */
  private final MovingAverageType movingAverageType;

  public MeterImpl(final String name, final String description, final MovingAverageType movingAverageType) {
    super(name, description, MetricType.METER);
    this.movingAverageType = movingAverageType;
    // Each case accepts two constant names for the same averaging, so EXPONENTIAL and
    // ExponentialMovingAverage produce identical meters. Any other value leaves the metric unset,
    // and only an enabled assertion reports it.
    switch(movingAverageType) {
      case EXPONENTIAL, ExponentialMovingAverage:
        setMetric(new Meter(new ExponentialMovingAverages()));
        break;

      case SLIDING_TIME_WINDOW, SlidingTimeWindowMovingAverage:
        setMetric(new Meter(new SlidingTimeWindowMovingAverages()));
        break;

      default:
        assert false : "MovingAverageType is wrong: " + movingAverageType.name();
        break;
    }
  }

  /**
   * The JSON constructor stores the MeterBean as the underlying Meter, together with its restored
   * counts.
   */
  private MeterImpl(@JsonProperty("name") final String name,
                         @JsonProperty("description") final String description,
                         @JsonProperty("lastResetTimeStamp") final Instant lastResetTimeStamp,
                         @JsonProperty("lastUpdatedTimeStamp") final Instant lastUpdateTimeStamp,
                         @JsonProperty("metric") final MeterBean meter) {
    super(name,
          description,
          MetricType.METER,
          lastResetTimeStamp,
          lastUpdateTimeStamp,
          meter);
    this.movingAverageType = null;
  }

  @Override
  public void markEvent() {
    runWithWriteLock(() -> {
      checkIfUnregistered();
      // mark() records a single event, just as mark(1) would.
      getMetric().mark();
      setLastUpdatedTimeStamp(Instant.now());
    });
  }

  @Override
  public void markEvent(final long n) {
    runWithWriteLock(() -> {
      checkIfUnregistered();
      // Zero is accepted and only refreshes the timestamp. A negative count is refused before the
      // Meter is touched: markEvent(-2) throws and the count stays unchanged.
      if (n < 0) {
        throw new IllegalArgumentException(MessageFormat.format(MetricsMessageBundles.VALUE_MUST_BE_POSITIVE_ERROR,
                                                                "mark event of meter:",
                                                                getName(),
                                                                n));
      }
      getMetric().mark(n);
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
  public IRates getRates() {
    return runWithLock(ReadWriteLockMode.READ, () -> {
      checkIfUnregistered();
      // RatesImpl reads all four rates while the read lock is held, so no mark on this meter can
      // interleave with the copy.
      return new RatesImpl(getMetric());
    });
  }

  @Override
  public void reset() {
    runWithWriteLock(() -> {
      super.reset();
      // This mirrors the constructor's choice, so the fresh Meter averages the same way it did
      // before the reset.
      switch(movingAverageType) {
        case EXPONENTIAL, ExponentialMovingAverage:
          setMetric(new Meter(new ExponentialMovingAverages()));
          break;

        case SLIDING_TIME_WINDOW, SlidingTimeWindowMovingAverage:
          setMetric(new Meter(new SlidingTimeWindowMovingAverages()));
          break;

        default:
          assert false : "MovingAverageType is wrong: " + movingAverageType.name();
          break;
      }
    });
  }

  @Override
  public String toString() {
    return super.toString() + ", movingAverage: " + movingAverageType;
  }
}
