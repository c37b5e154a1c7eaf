/*
 * Base for the reservoir descriptions that histograms accept. Each subclass keeps its own settings
 * along with its ReservoirType.
 */
package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Reservoir;
import com.tibco.ep.dtm.metrics.api.IReservoir;
import com.tibco.ep.dtm.metrics.api.ReservoirType;

/**
 * Abstract Reservoir Implementation, base class for Reservoir Hierarchy
 */
abstract class ReservoirImpl implements IReservoir {
  private static final long serialVersionUID = -635270732196837997L;
  private final ReservoirType reservoirType;

  ReservoirImpl (final ReservoirType reservoirType) {
    this.reservoirType = reservoirType;
  }

  @Override
  public ReservoirType getReservoirType() {
    return reservoirType;
  }

  /**
   * HistogramImpl calls this when it is built and on every reset, to get the reservoir for a new
   * Histogram.
   */
  abstract Reservoir getReservoir ();
}
