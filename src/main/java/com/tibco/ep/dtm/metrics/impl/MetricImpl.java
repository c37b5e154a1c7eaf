/*
 * Shared base for every metric type. It holds the name, description, type, registration flag, the
 * two timestamps and the wrapped codahale metric, and guards them with one read-write lock per
 * instance. Subclasses run each operation through runWithLock or runWithWriteLock and call
 * checkIfUnregistered first, so once unregister clears the flag, every later guarded operation
 * throws IllegalStateException. Jackson writes instances with a "type" property, and on reading
 * back that value selects the subclass.
 */
package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Metric;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.tibco.ep.dtm.metrics.api.IMetric;
import com.tibco.ep.dtm.metrics.api.MetricType;
import com.tibco.ep.dtm.metrics.dtm.MetricDirectedTarget;
import com.tibco.ep.dtm.metrics.dtm.MetricsMessageBundles;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.Instant;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Abstract class represents the intermediate Metric implementation. All concrete classes of
 * Metric derives from this class.
 * Concrete metric implementation use codahale metrics internally.
 * 
 * @param <T> the underlying codahale metric type
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({@JsonSubTypes.Type(value = CounterImpl.class, name = "COUNTER"),
               @JsonSubTypes.Type(value = GaugeImpl.class, name = "GAUGE"),
               @JsonSubTypes.Type(value = HistogramImpl.class, name = "HISTOGRAM"),
               @JsonSubTypes.Type(value = TimerImpl.class, name = "TIMER"),
               @JsonSubTypes.Type(value = MeterImpl.class, name = "METER")})
public abstract class MetricImpl<T extends Metric> implements IMetric {
  private static final long serialVersionUID = 4982408272378450731L;
  private final String name;
  private final String description;
  private final MetricType type;
  // This is null in a newly built metric until its first update; toString prints it as empty until
  // then.
  private Instant lastUpdatedTimeStamp;
  private Instant lastResetTimeStamp;
  // Both constructors set this to true. Only unregister sets it to false, and nothing sets it
  // back.
  private boolean isRegistered;
  //Underlying metric instance, used by the metric methods
  private T metric;
  // One lock per metric instance. Reads share it; updates, reset and unregister take it
  // exclusively.
  private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

  /**
   * Constructor of MetricImpl Class
   * 
   * @param name
   * @param description
   */
  MetricImpl(final String name,
                             final String description,
                             final MetricType type) {
    // The metric field stays null here, so each subclass constructor must call setMetric before
    // any operation runs.
    this.name = name;
    this.description = description;
    this.type = type;
    this.isRegistered = true;

    // A new metric treats its creation time as its last reset.
    lastResetTimeStamp = Instant.now();
  }

  //Serialization Constructor
  MetricImpl(final String name,
                             final String description,
                             final MetricType type,
                             final Instant lastResetTimeStamp,
                             final Instant lastUpdateTimeStamp,
                             final T metric) {
    // Subclass Jackson constructors use this constructor, and the restored metric is marked
    // registered again.
    this.name = name;
    this.description = description;
    this.type = type;
    this.isRegistered = true;

    this.lastResetTimeStamp = lastResetTimeStamp;
    this.lastUpdatedTimeStamp = lastUpdateTimeStamp;
    this.metric = metric;
  }

  @Override
  public boolean isRegistered() {
    return isRegistered;
  }

  void setMetric(final T metric) {
    this.metric = metric;
  }

  // Subclasses call this as the first step inside their locked code, so the flag is read under the
  // same lock that unregister writes it with.
  void checkIfUnregistered() {
    if (!isRegistered) {
      throw new IllegalStateException(MessageFormat.format(MetricsMessageBundles.METRIC_UNREGISTERED_ERROR, name));
    }
  }

  @Override
  public MetricType getType() {
    return type;
  }

  void setLastUpdatedTimeStamp(final Instant timeStamp) {
    lastUpdatedTimeStamp = timeStamp;
  }

  public T getMetric() {
    return metric;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public Instant getLastUpdatedTimeStamp() {
    return runWithLock(ReadWriteLockMode.READ, () -> {
      return lastUpdatedTimeStamp;
    });
  }

  @Override
  public Instant getLastResetTimeStamp() {
    return runWithLock(ReadWriteLockMode.READ, () -> {
      return lastResetTimeStamp;
    });
  }

  @Override
  public boolean unregister() {
    // The exclusive lock ensures no update runs between the check and the flag change. A second
    // call returns false and does not call unregisterMetric again.
    return runWithLock(ReadWriteLockMode.WRITE, () -> {
      if (!isRegistered) {
        return false;
      }
      MetricDirectedTarget.EngineMetricsGlobals.unregisterMetric(name);
      isRegistered = false;
      return true;
    });
  }

  @Override
  public void reset() {
    // This takes no lock and only refreshes the reset time. Subclasses call it from inside their
    // write lock and then install a fresh metric. The registration check here is only an
    // assertion.
    assert (isRegistered) : this + " is not registered";
    lastResetTimeStamp = Instant.now();
  }

  public static double scaleValue(final double number) {
    // BigDecimal.valueOf works from the double's decimal string, and HALF_EVEN sends exact ties to
    // the even digit. At scale 2, 2.345 gives 2.34 and 2.355 gives 2.36.
    return BigDecimal.valueOf(number).setScale(DEFAULT_SCALE, RoundingMode.HALF_EVEN).doubleValue();
  }

  @Override
  public String toString() {
    return "Metric: " + name + "type: " + type.name() +
           ", description: " + description +
           ", lastUpdatedTimeStamp: " + (lastUpdatedTimeStamp == null
                                         ? ""
                                         : lastUpdatedTimeStamp.toString()) +
           ", lastResetTimeStamp: " + lastResetTimeStamp.toString() + 
           "isRegistered: " + isRegistered ;
  }

  enum ReadWriteLockMode {
    READ,
    WRITE
  }

  @FunctionalInterface
  interface CallableNoException<K> {
    public K call();
  }

  void runWithWriteLock(final Runnable code) {
    // The Runnable is adapted to return null so that both lock modes share one path.
    runWithLock(ReadWriteLockMode.WRITE, () -> {
      code.run();
      return null;
    });
  }

  <K> K runWithLock(final ReadWriteLockMode mode, final CallableNoException<K> code) {
    // Both locks come from the same ReentrantReadWriteLock, so readers run together while a writer
    // excludes everyone else. A thread that holds the write lock can take it again, which lets
    // reset call super.reset inside it.
    final Lock lock = (mode == ReadWriteLockMode.READ) ?
                      readWriteLock.readLock() :
                      readWriteLock.writeLock();
    try {
      lock.lock();
      return code.call();
    } finally {
      // The lock is released in finally, so an exception thrown from the code, such as a failed
      // registration check, does not leave the lock held.
      lock.unlock();
    }
  }
}
