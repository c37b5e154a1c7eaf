/*
 * Rebuilds a snapshot from JSON: the raw values go to UniformSnapshot, while max, mean, min,
 * median, the percentiles and the standard deviation are stored from keys such as p50 and p999 and
 * returned by the overrides. getValue for any other quantile is not overridden. It still works
 * from the values alone, so it follows uniform rules rather than the source's.
 */
package com.tibco.ep.dtm.metrics.impl.metricbean;

import com.codahale.metrics.UniformSnapshot;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Read-only copy of a snapshot as MetricParser writes it. The figures are the ones written, not
 * worked out again from the values, since a weighted snapshot's differ from a uniform one's.
 */
public final class SnapshotBean extends UniformSnapshot {
  private final long max;
  private final double mean;
  private final long min;
  private final double median;
  private final double percentile75th;
  private final double percentile95th;
  private final double percentile98th;
  private final double percentile99th;
  private final double percentile999th;
  private final double stdDev;

  /**
   * Under Jackson's default settings, an absent numeric key gives zero rather than an error, so
   * partial JSON yields zeros for those figures.
   */
  @JsonCreator
  SnapshotBean(@JsonProperty("values") final long[] values,
               @JsonProperty("max") final long max,
               @JsonProperty("mean") final double mean,
               @JsonProperty("min") final long min,
               @JsonProperty("p50") final double median,
               @JsonProperty("p75") final double percentile75th,
               @JsonProperty("p95") final double percentile95th,
               @JsonProperty("p98") final double percentile98th,
               @JsonProperty("p99") final double percentile99th,
               @JsonProperty("p999") final double percentile999th,
               @JsonProperty("stdDev") final double stdDev) {
    // The parent keeps a sorted copy of the values, which answers getValues and size; the fields
    // below answer the summary figures.
    super(values);
    this.max = max;
    this.mean = mean;
    this.min = min;
    this.median = median;
    this.percentile75th = percentile75th;
    this.percentile95th = percentile95th;
    this.percentile98th = percentile98th;
    this.percentile99th = percentile99th;
    this.percentile999th = percentile999th;
    this.stdDev = stdDev;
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
  public long getMin() {
    return min;
  }

  @Override
  public double getMedian() {
    return median;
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
}
