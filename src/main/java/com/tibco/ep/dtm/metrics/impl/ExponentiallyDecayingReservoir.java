/*
 * Holds the sample size and decay factor of an exponentially decaying reservoir, and builds
 * codahale reservoirs from these settings whenever a histogram asks for one.
 */
package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Reservoir;
import com.tibco.ep.dtm.metrics.api.IExponentiallyDecayingReservoir;
import com.tibco.ep.dtm.metrics.api.ReservoirType;

/**
 * A concrete implementation of Reservoir API. Use com.codahale.metrics.ExponentiallyDecayingReservoir
 * as underlying Reservoir.
 */
public final class ExponentiallyDecayingReservoir extends ReservoirImpl
    implements IExponentiallyDecayingReservoir {
  private static final long serialVersionUID = 1457953962598482189L;
  private final double alpha;
  private final int size;

  /**
   * Creates a new ExponentiallyDecayingReservoir with the given size and decay factor alpha.
   */
  public ExponentiallyDecayingReservoir (final int size, final double alpha){
    super(ReservoirType.EXPONENTIALLY_DECAYING);
    // These checks run only when assertions are enabled; otherwise a zero or negative size or
    // alpha is stored unchanged.
    assert (size > 0) : size;
    assert (alpha > 0.0) : alpha;

    this.alpha = alpha;
    this.size = size;
  }

  double getAlpha() {
    return alpha;
  }

  public int getSize() {
    return size;
  }

  @Override
  Reservoir getReservoir() {
    // Returns a new, empty codahale reservoir on every call, so each histogram built from this
    // object, and each histogram reset, starts with no samples.
    return new com.codahale.metrics.ExponentiallyDecayingReservoir(size, alpha);
  }

  @Override
  public String toString() {
    return "ExponentiallyDecayingReservoir{" + "alpha=" + alpha + ", size=" + size + '}';
  }
}
