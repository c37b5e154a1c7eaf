package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Reservoir;
import com.tibco.ep.dtm.metrics.api.ISlidingTimeWindowReservoir;
import com.tibco.ep.dtm.metrics.api.ReservoirType;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * A reservoir that captures the data stream over a given time interval.
 * Uses com.codahale.metrics.SlidingTimeWindowReservoir as underlying Reservoir.
 */
public final class SlidingTimeWindowReservoir extends ReservoirImpl implements ISlidingTimeWindowReservoir {
  private static final long serialVersionUID = 2035709569502329526L;
  private final Duration windowSize;

  /**
   * Creates a new SlidingTimeWindowReservoir with the given window of time.
   */
  public SlidingTimeWindowReservoir (final Duration windowSize) {
    super(ReservoirType.SLIDING_TIME_WINDOW);
    // The window is stored unchecked; a null window fails only later, in getReservoir.
    this.windowSize = windowSize;
  }

  Duration getWindowSize() {
    return windowSize;
  }

  @Override
  Reservoir getReservoir() {
    // The window is converted to nanoseconds so no precision is lost; windows beyond about 292
    // years overflow and throw. Every call returns a new, empty reservoir.
    return new com.codahale.metrics.SlidingTimeWindowReservoir(windowSize.toNanos(),
                                                               TimeUnit.NANOSECONDS);
  }

  @Override
  public String toString() {
    return "SlidingTimeWindowReservoir" + "{" +
           "windowSize=" + windowSize +
           '}';
  }
}
