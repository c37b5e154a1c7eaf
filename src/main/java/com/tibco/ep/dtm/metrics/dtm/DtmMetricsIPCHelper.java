/*
 * Routes every metric operation on a node through one managed object, found or created by node
 * name, which forwards to the process-wide Codahale registry and to the parallel map of
 * application metrics held by Metrics. Each public operation runs inside runWithRegistryLock, so
 * structural changes exclude all other access while updates and reads can overlap. Update methods
 * also stamp the matching application metric's last-update time, so a metric must be registered
 * before it is updated or read. Reset removes the registry entry and registers the stored
 * application metric again through the same path as register.
 */
package com.tibco.ep.dtm.metrics.dtm;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Counting;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Metered;
import com.codahale.metrics.Metric;
import com.codahale.metrics.Sampling;
import com.codahale.metrics.Snapshot;
import com.codahale.metrics.Timer;
import com.kabira.internal.Pinned;
import com.kabira.platform.KeyFieldValueList;
import com.kabira.platform.KeyManager;
import com.kabira.platform.KeyQuery;
import com.kabira.platform.LockMode;
import com.kabira.platform.annotation.Key;
import com.kabira.platform.annotation.KeyField;
import com.kabira.platform.annotation.Managed;
import com.tibco.ep.dtm.metrics.api.IMetric;
import com.tibco.ep.dtm.metrics.api.IRates;
import com.tibco.ep.dtm.metrics.api.ISnapshot;
import com.tibco.ep.dtm.metrics.impl.MetricImpl;
import com.tibco.ep.dtm.metrics.impl.RatesImpl;
import com.tibco.ep.dtm.metrics.impl.SnapshotImpl;
import com.tibco.ep.dtm.metrics.reporter.Metrics;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Managed entity, keyed by node name, through which all access to the Codahale metric registry is routed.
 * 
 * Registry access is guarded by a read/write lock: registering, unregistering and resetting take the write lock,
 * updates and reads take the read lock.
 */
@Managed
@Key(name = "ByName", fields = "metricsIPCName")
public final class DtmMetricsIPCHelper {

    /**
     * Static, so one lock covers the whole JVM's registry rather than a single managed instance;
     * it is reentrant, which lets reset call register while already holding the write lock.
     */
    private static final ReadWriteLock READ_WRITE_LOCK = new ReentrantReadWriteLock();

    private final String metricsIPCName;

    private DtmMetricsIPCHelper(@KeyField(fieldName = "metricsIPCName") final String name) {
        metricsIPCName = name;
    }

    /**
     * Adapts a Runnable to the value-returning form by returning null, so both overloads share one
     * lock-and-release path.
     */
    private static void runWithRegistryLock(final ReadWriteLockMode mode, final Runnable code) {
        runWithRegistryLock(mode, (CallableNoException<Void>) () -> {
            code.run();
            return null;
        });
    }

    /**
     * Picks the read or write lock from mode, runs code while holding it and releases it in
     * finally, so an exception or failed assertion inside code still unlocks.
     */
    private static <T> T runWithRegistryLock(final ReadWriteLockMode mode, final CallableNoException<T> code) {
        final Lock lock = mode == ReadWriteLockMode.READ ? READ_WRITE_LOCK.readLock() : READ_WRITE_LOCK.writeLock();
        try {
            lock.lock();
            return code.call();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Queries by the node name in the com.kabira.platform.node.name system property and creates
     * the object if none exists, so callers on the same node share one instance.
     */
    public static DtmMetricsIPCHelper getDtmMetricsIPC() {
        final KeyManager<DtmMetricsIPCHelper> km = new KeyManager<>();
        KeyQuery<DtmMetricsIPCHelper> kq = km.createKeyQuery(DtmMetricsIPCHelper.class, "ByName");
        KeyFieldValueList fields = new KeyFieldValueList();
        fields.add("metricsIPCName", System.getProperty("com.kabira.platform.node.name"));
        kq.defineQuery(fields);
        return kq.getOrCreateSingleResult(LockMode.WRITELOCK, null);
    }

    public String getMetricsIPCName() {
        return metricsIPCName;
    }

    @Pinned
    public void register(final MetricImpl applicationMetric) {
        // Codahale's register throws IllegalArgumentException for a name already present, in which
        // case setRegistered and the map put are skipped; the write lock keeps others from seeing
        // the metric in the registry before it is in the map.
        runWithRegistryLock(ReadWriteLockMode.WRITE, () -> {
            final Metric metric = applicationMetric.transform();
            Metrics.getInstance().getMetricRegistry().register(applicationMetric.getName(), metric);
            applicationMetric.setRegistered(true);
            Metrics.getInstance().getAllMetrics().put(applicationMetric.getName(), applicationMetric);
        });
    }
    
    @Pinned
    public void counterAdd(String name, Long value) {
        // The read lock lets updates overlap each other but not a register, unregister or reset.
        runWithRegistryLock(ReadWriteLockMode.READ, () -> {
            assertMetricRegistered(name);
            ((Counter) Metrics.getInstance().getMetricRegistry().getCounters().get(name)).inc(value);

            ((MetricImpl) Metrics.getInstance().getAllMetrics().get(name)).setLastUpdatedTimeStamp(Instant.now());
        });
    }

    /**
     * Checked only when assertions are enabled; otherwise an unknown name yields null from the
     * lookup and the next call fails with NullPointerException.
     */
    private void assertMetricRegistered(String name) {
        assert Metrics.getInstance().getMetricRegistry().getMetrics().containsKey(name) : "Metric is not registered "
                + name;
    }

    @Pinned
    public void histogramAddValue(String name, Long value) {
        runWithRegistryLock(ReadWriteLockMode.READ, () -> {
            assertMetricRegistered(name);
            ((Histogram) Metrics.getInstance().getMetricRegistry().getHistograms().get(name)).update(value);

            ((MetricImpl) Metrics.getInstance().getAllMetrics().get(name)).setLastUpdatedTimeStamp(Instant.now());
        });
    }

    @Pinned
    public void meterMarkValue(String name, Long value) {
        runWithRegistryLock(ReadWriteLockMode.READ, () -> {
            assertMetricRegistered(name);
            ((Meter) Metrics.getInstance().getMetricRegistry().getMeters().get(name)).mark(value);

            ((MetricImpl) Metrics.getInstance().getAllMetrics().get(name)).setLastUpdatedTimeStamp(Instant.now());
        });
    }

    @Pinned
    public void timerUpdateValue(String name, long second, int nanosecond) {
        runWithRegistryLock(ReadWriteLockMode.READ, () -> {
            assertMetricRegistered(name);
            // Duration.ofSeconds carries excess nanoseconds into seconds, so second 1 with
            // nanosecond 1500000000 records 2.5 seconds.
            assert second >= 0 : MessageFormat.format(MetricsMessageBundles.VALUE_MUST_BE_POSITIVE_ERROR,
                    "second added to timer");
            assert nanosecond >= 0 : MessageFormat.format(MetricsMessageBundles.VALUE_MUST_BE_POSITIVE_ERROR,
                    "nanosecond added to timer");

            ((Timer) Metrics.getInstance().getMetricRegistry().getTimers().get(name))
                    .update(Duration.ofSeconds(second, nanosecond));

            ((MetricImpl) Metrics.getInstance().getAllMetrics().get(name)).setLastUpdatedTimeStamp(Instant.now());
        });
    }

    @Pinned
    public void timerUpdateValue(String name, long nanosecond) {
        // The whole duration is given in nanoseconds, so 2500000000 records 2.5 seconds.
        runWithRegistryLock(ReadWriteLockMode.READ, () -> {
            assertMetricRegistered(name);
            assert nanosecond >= 0 : MessageFormat.format(MetricsMessageBundles.VALUE_MUST_BE_POSITIVE_ERROR,
                    "nanosecond added to timer");

            ((Timer) Metrics.getInstance().getMetricRegistry().getTimers().get(name))
                    .update(nanosecond, TimeUnit.NANOSECONDS);

            ((MetricImpl) Metrics.getInstance().getAllMetrics().get(name)).setLastUpdatedTimeStamp(Instant.now());
        });
    }

    @Pinned
    public void unregisterMetric(final IMetric metric) {
        runWithRegistryLock(ReadWriteLockMode.WRITE, () -> {
            // A name absent from either map leaves that map unchanged.
            Metrics.getInstance().getMetricRegistry().remove(metric.getName());
            Metrics.getInstance().getAllMetrics().remove(metric.getName());
        });
    }

    @Pinned
    public long getCount(String name) {
        return runWithRegistryLock(ReadWriteLockMode.READ, () -> {
            assertMetricRegistered(name);
            // Works for any metric implementing Counting, which in Codahale are counters,
            // histograms, meters and timers; a gauge here throws ClassCastException.
            return ((Counting) Metrics.getInstance().getMetricRegistry().getMetrics().get(name)).getCount();
        });
    }

    @Pinned
    public IRates getRates(String name) {
        return runWithRegistryLock(ReadWriteLockMode.READ, () -> {
            assertMetricRegistered(name);
            assert Metrics.getInstance().getMetricRegistry().getMetrics().get(name) instanceof Metered : "Metric "
                    + name + " is not supporting getRates()";
            final Metered metric = (Metered) Metrics.getInstance().getMetricRegistry().getMetrics().get(name);
            // Only meters and timers are Metered; RatesImpl is built from the live metric object.
            return new RatesImpl(metric);
        });
    }

    @Pinned
    public ISnapshot getSnapshot(String name) {
        return runWithRegistryLock(ReadWriteLockMode.READ, () -> {
            assertMetricRegistered(name);
            assert Metrics.getInstance().getMetricRegistry().getMetrics().get(name) instanceof Sampling : "Metric "
                    + name + " is not supporting getSnapshot()";
            // Histograms and timers implement Sampling; the snapshot is taken at this call and
            // wrapped for the API.
            final Snapshot snapshot = ((Sampling) Metrics.getInstance().getMetricRegistry().getMetrics().get(name))
                    .getSnapshot();
            return new SnapshotImpl(snapshot);
        });
    }

    @Pinned
    public void reset(final String name) {
        runWithRegistryLock(ReadWriteLockMode.WRITE, () -> {
            final IMetric iMetric = (IMetric) Metrics.getInstance().getAllMetrics().get(name);
            assert iMetric != null : "Metric is not registered " + name;

            // The old entry is removed first because the registry refuses a second metric under
            // one name; register then rebuilds it through transform and replaces the map entry,
            // re-entering the held write lock.
            Metrics.getInstance().getMetricRegistry().remove(name);
            register((MetricImpl) iMetric);
        });
    }

    /**
     * Lets the lambdas return a value without declaring checked exceptions.
     */
    private interface CallableNoException<T> {
        T call();
    }
    
    /**
     * Selects which half of READ_WRITE_LOCK runWithRegistryLock takes.
     */
    private enum ReadWriteLockMode {
        READ, WRITE;
    }
}
