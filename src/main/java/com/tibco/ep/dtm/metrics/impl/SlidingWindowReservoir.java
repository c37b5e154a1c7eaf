package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Reservoir;
import com.tibco.ep.dtm.metrics.api.ISlidingWindowReservoir;
import com.tibco.ep.dtm.metrics.api.ReservoirType;

/**
 * A {@link SlidingWindowReservoir} stores the last <em>N</em> measurements.
 * Uses com.codahale.metrics.SlidingWindowReservoir as underlying Reservoir.
 */
public final class SlidingWindowReservoir extends ReservoirImpl implements ISlidingWindowReservoir {
  private static final long serialVersionUID = -1880964533804785148L;
  private final int size;

  /**
   * Creates a new SlidingWindowReservoir which stores the given number of measurements.
   */
  public SlidingWindowReservoir (final int size) {
    super(ReservoirType.SLIDING_WINDOW);
    // Checked only when assertions are on; otherwise a zero or negative size is kept.
    assert (size > 0) : size;
    this.size = size;
  }

  public int getSize() {
    return size;
  }

  @Override
  Reservoir getReservoir() {
    // Returns a new, empty reservoir that keeps the last size samples, overwriting the oldest.
    return new com.codahale.metrics.SlidingWindowReservoir(size);
  }

  @Override
  public String toString() {
    return "SlidingWindowReservoir" + "{" +
           "size=" + size +
           '}';
  }
}
