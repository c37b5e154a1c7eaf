package com.tibco.ep.dtm.metrics.impl.metricbean;

import com.codahale.metrics.Gauge;

import java.io.Serializable;

/**
 * Read-only copy of one engine's gauge value, made by MetricParser.GaugeDeserializer.
 *
 * @param <T> the type of the value
 */
public final class GaugeBean<T extends Serializable> implements Gauge<T> {
  private final T value;

  public GaugeBean(final T value) {
    this.value = value;
  }

  @Override
  public T getValue() {
    return value;
  }
}
