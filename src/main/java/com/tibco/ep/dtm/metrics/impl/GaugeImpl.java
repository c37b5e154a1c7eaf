/*
 * Reports a value computed on demand by a caller-supplied IGaugeNotifier, wrapped as a codahale
 * Gauge. Reads take the shared read lock and fail once the metric is unregistered, and a gauge
 * cannot be reset.
 */
package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Gauge;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.ep.dtm.metrics.api.IGauge;
import com.tibco.ep.dtm.metrics.api.IGaugeNotifier;
import com.tibco.ep.dtm.metrics.api.MetricException;
import com.tibco.ep.dtm.metrics.api.MetricType;
import com.tibco.ep.dtm.metrics.impl.metricbean.GaugeBean;

import java.io.Serializable;
import java.time.Instant;

/**
 * Concrete implementation of IGauge API, delegates the operation to underlying
 * com.codahale.metrics.Gauge.
 */
//The metric field is Private, do not expect to be directly serialized/deserialized.
public final class GaugeImpl<T extends Serializable> extends MetricImpl<Gauge<T>>
    implements IGauge<T> {
  private static final long serialVersionUID = -5093159446512173823L;

  public GaugeImpl(final String name, final String description, final IGaugeNotifier<T> notifier) {
    super(name, description, MetricType.GAUGE);
    // The lambda keeps the notifier and asks it afresh on every getValue, so nothing is cached.
    // Gauge.getValue cannot throw checked exceptions, so a MetricException becomes an
    // IllegalArgumentException that carries only its message.
    setMetric(() -> {
      try {
        return notifier.getValue();
      } catch (MetricException exception) {
        throw new IllegalArgumentException(exception.getMessage());
      }
    });
  }
  
  public GaugeImpl(@JsonProperty("name") final String name,
            @JsonProperty("description") final String description,
            @JsonProperty("lastResetTimeStamp") final Instant lastResetTimeStamp,
            @JsonProperty("lastUpdatedTimeStamp") final Instant lastUpdateTimeStamp,
            @JsonProperty("metric") final GaugeBean<T> gauge) {
    super(name,
          description,
          MetricType.GAUGE,
          lastResetTimeStamp,
          lastUpdateTimeStamp,
          gauge);
  }

  @Override
  public T getValue() {
    return runWithLock(ReadWriteLockMode.READ, () -> {
      checkIfUnregistered();
      // A read counts as an update here: the timestamp is set to the moment the value is fetched.
      setLastUpdatedTimeStamp(Instant.now());
      return getMetric().getValue();
    });
  }

  @Override
  public Instant getLastUpdatedTimeStamp() {
    // This does not read the stored timestamp field; it returns the current time.
    return runWithLock(ReadWriteLockMode.READ, Instant::now);
  }

  @Override
  public void reset() {
    // This always throws, so a generic reset loop over mixed metrics fails when it reaches a
    // gauge.
    throw new UnsupportedOperationException ();
  }
}
