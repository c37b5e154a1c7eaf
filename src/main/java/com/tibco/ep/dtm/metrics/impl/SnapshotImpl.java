/*
 * Freezes one read of a codahale snapshot: the constructor copies the raw samples and every
 * summary figure at once, and each getter returns the stored copy without going back to the
 * source. Min and max stay exact longs, while the mean, median, percentiles and standard deviation
 * pass through MetricImpl.scaleValue. Repeated reads therefore agree even while the source
 * reservoir keeps changing.
 */
package com.tibco.ep.dtm.metrics.impl;

import com.codahale.metrics.Snapshot;
import com.tibco.ep.dtm.metrics.api.ISnapshot;

import java.util.Arrays;
import java.util.List;

/**
 * Holds fixed values copied from a codahale Snapshot at construction, each double rounded to two
 * decimals by MetricImpl.scaleValue.
 */
public final class SnapshotImpl implements ISnapshot {
  private static final long serialVersionUID = -3407226145830574012L;
  private final List<Long> values;
  private final long min;
  private final long max;
  private final double mean;
  private final double median;
  private final double percentile75th;
  private final double percentile95th;
  private final double percentile98th;
  private final double percentile99th;
  private final double percentile999th;
  private final double stdDev;

  public SnapshotImpl(final Snapshot snapshot) {
    // Stream.toList gives an unmodifiable list, so callers of getValues can not change it. An
    // empty snapshot gives an empty list, as HistogramTest expects after reset.
    values = Arrays.stream(snapshot.getValues()).boxed().toList();
    min = snapshot.getMin();
    max = snapshot.getMax();
    // Only the double figures are scaled; min and max above are whole numbers and are copied as
    // they are. Values 1 to 10 give a mean of 5.5.
    mean = MetricImpl.scaleValue(snapshot.getMean());
    median = MetricImpl.scaleValue(snapshot.getMedian());
    percentile75th = MetricImpl.scaleValue(snapshot.get75thPercentile());
    percentile95th = MetricImpl.scaleValue(snapshot.get95thPercentile());
    percentile98th = MetricImpl.scaleValue(snapshot.get98thPercentile());
    percentile99th = MetricImpl.scaleValue(snapshot.get99thPercentile());
    percentile999th = MetricImpl.scaleValue(snapshot.get999thPercentile());
    stdDev = MetricImpl.scaleValue(snapshot.getStdDev());
  }

  @Override
  public List<Long> getValues() {
    return values;
  }

  @Override
  public long getMin() {
    return min;
  }

  @Override
  public long getMax() {
    return max;
  }

  @Override
  public double getMean() {
    return mean;
  }

  @Override
  public double get75thPercentile() {
    return percentile75th;
  }

  @Override
  public double get95thPercentile() {
    return percentile95th;
  }

  @Override
  public double get98thPercentile() {
    return percentile98th;
  }

  @Override
  public double get99thPercentile() {
    return percentile99th;
  }

  @Override
  public double get999thPercentile() {
    return percentile999th;
  }

  @Override
  public double getStdDev() {
    return stdDev;
  }

  @Override
  public double getMedian() {
    return median;
  }

  @Override
  public String toString() {
    // Lists every value, so the text grows with the sample size.
    return "Snapshot{" + "values=" + values + ", min=" + min + ", max=" + max + ", mean=" + mean +
           ", median=" + median + ", 75th=" + percentile75th + ", 95th=" + percentile95th +
           ", 98th=" + percentile98th + ", 99th=" + percentile99th + ", 999th=" + percentile999th +
           ", stdDev=" + stdDev + '}';
  }
}
