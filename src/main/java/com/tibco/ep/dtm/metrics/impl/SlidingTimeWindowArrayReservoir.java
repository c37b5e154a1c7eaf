package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Reservoir;
import com.tibco.ep.dtm.metrics.api.ISlidingTimeWindowArrayReservoir;
import com.tibco.ep.dtm.metrics.api.ReservoirType;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * A reservoir that captures the data stream over a given time interval.
 * Uses com.codahale.metrics.SlidingTimeWindowArrayReservoir as underlying Reservoir.
 */
public class SlidingTimeWindowArrayReservoir extends ReservoirImpl implements ISlidingTimeWindowArrayReservoir {
  private static final long serialVersionUID = 1924008285603238748L;
  private final Duration windowSize;

  /**
   * Construct a sliding array time window reservoir with the given window size.
   */
  public SlidingTimeWindowArrayReservoir(final Duration windowSize) {
    super(ReservoirType.SLIDING_TIME_WINDOW_ARRAY);
    // The window is not checked here; a null window fails only when getReservoir converts it.
    this.windowSize = windowSize;
  }

  Duration getWindowSize() {
    return windowSize;
  }

  @Override
  Reservoir getReservoir() {
    // Passing the window in nanoseconds keeps sub-millisecond precision. toNanos throws
    // ArithmeticException past about 292 years. Each call yields a new, empty reservoir.
    return new com.codahale.metrics.SlidingTimeWindowArrayReservoir (windowSize.toNanos(),
                                                                     TimeUnit.NANOSECONDS);
  }

  @Override
  public String toString() {
    return "SlidingTimeWindowArrayReservoir" + "{" +
           "windowSize=" + windowSize +
           '}';
  }
}
