package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Reservoir;
import com.tibco.ep.dtm.metrics.api.IUniformReservoir;
import com.tibco.ep.dtm.metrics.api.ReservoirType;

/**
 * A {@link UniformReservoir} keeps a random sample of <em>N</em> measurements.
 * Uses com.codahale.metrics.UniformReservoir as underlying Reservoir.
 */
public final class UniformReservoir extends ReservoirImpl implements IUniformReservoir {
  private static final long serialVersionUID = 6319503427811547283L;
  private final int size;

  /**
   * Creates a new UniformReservoir which samples the given number of measurements.
   */
  public UniformReservoir(final int size) {
    super(ReservoirType.UNIFORM);
    assert (size > 0) : size;
    this.size = size;
  }

  @Override
  Reservoir getReservoir() {
    // Returns a new, empty reservoir on every call.
    return new com.codahale.metrics.UniformReservoir(size);
  }

  @Override
  public String toString() {
    return "UniformReservoir" + "{" +
           "size=" + size +
           '}';
  }
}
