/*
 * Runs one engine's metrics path in a single process. It sets the engine name, constructs and
 * starts ComponentNotifier by reflection, then registers and updates a counter, a gauge, a
 * histogram, a meter and a timer through Registry. After waiting past the agent's refresh, it
 * prints the codahale registry the agent holds, then the agent's own view of every metric.
 */
package com.tibco.ep.dtm.metrics.example;

import com.codahale.metrics.Counting;
import com.codahale.metrics.Gauge;
import com.codahale.metrics.Metered;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Sampling;
import com.codahale.metrics.Snapshot;
import com.tibco.ep.dtm.metrics.api.ICounter;
import com.tibco.ep.dtm.metrics.api.ICounting;
import com.tibco.ep.dtm.metrics.api.IGauge;
import com.tibco.ep.dtm.metrics.api.IHistogram;
import com.tibco.ep.dtm.metrics.api.IMeter;
import com.tibco.ep.dtm.metrics.api.IMetered;
import com.tibco.ep.dtm.metrics.api.ISampling;
import com.tibco.ep.dtm.metrics.api.ISlidingWindowReservoir;
import com.tibco.ep.dtm.metrics.api.ITimer;
import com.tibco.ep.dtm.metrics.api.Registry;
import com.tibco.ep.dtm.metrics.reporter.Metrics;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * Does the runtime's part on one engine, System::administration, over the stand-ins of stubs/:
 * names the engine and starts the component. Then it registers and updates one metric of each
 * kind as code on the engine would, and prints what the agent gathers.
 */
public final class MetricsExample {
    public static void main(final String[] args) throws Exception {
        // Set before anything else runs, ahead of starting the component and registering any
        // metric.
        System.setProperty("com.kabira.platform.engine.name", "System::administration");
        final Class<?> notifierClass = Class.forName("com.tibco.ep.dtm.metrics.dtm.ComponentNotifier");
        final Constructor<?> constructor = notifierClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        // setAccessible lets the constructor and the method be called even if they are not public.
        final Method start = notifierClass.getDeclaredMethod("preConfigurationInitialize");
        start.setAccessible(true);
        // ComponentNotifierTest shows that directed calls to the engine fail before this start
        // step and succeed after it.
        start.invoke(constructor.newInstance());

        final Registry registry = Registry.getInstance();
        final ICounter orders = registry.register("orders", "orders taken", ICounter.builder());
        orders.add(5);
        // The count is now 6: add(5), then one increment.
        orders.increment();
        // The notifier runs on each read of the gauge, so the value printed is 42.
        registry.register("queue.depth", "orders waiting", IGauge.builder(Integer.class).withNotifier(() -> 42));
        // A window of 100 holds all ten values added below, so the snapshot gives min 1, max 10
        // and mean 5.5.
        final IHistogram sizes = registry.register("order.size", "items in an order", IHistogram.builder()
                .withReservoir(ISlidingWindowReservoir.builder().withSize(100).build()));
        for (long size = 1; size <= 10; size++) {
            sizes.addValue(size);
        }
        final IMeter payments = registry.register("payments", "payments received", IMeter.builder());
        // Four events in all: one here, then three.
        payments.markEvent();
        payments.markEvent(3);
        final ITimer fill = registry.register("fill.time", "time to fill an order", ITimer.builder()
                .withReservoir(ISlidingWindowReservoir.builder().withSize(100).build()));
        // Durations are kept in nanoseconds, so the snapshot shows min 20000000 and max 30000000
        // over a count of 2.
        fill.addValue(Duration.ofMillis(20));
        fill.addValue(Duration.ofMillis(30));

        // The reporting thread starts on the first call and refills the registry about every second.
        final MetricRegistry agentRegistry = Metrics.getInstance().getMetricRegistry();
        // 1.5 seconds outlasts one refresh, so the registry printed below holds the metrics
        // registered above.
        Thread.sleep(1500);
        System.out.println("Metrics.getInstance().getMetricRegistry():");
        // Each interface is tested on its own rather than with else-if, because one metric can
        // implement several; a timer prints a count, a snapshot and a mean rate.
        agentRegistry.getMetrics().forEach((name, metric) -> {
            System.out.print("  " + name + ":");
            if (metric instanceof Counting counting) {
                System.out.print(" count=" + counting.getCount());
            }
            if (metric instanceof Gauge<?> gauge) {
                System.out.print(" value=" + gauge.getValue());
            }
            if (metric instanceof Sampling sampling) {
                final Snapshot snapshot = sampling.getSnapshot();
                System.out.print(" min=" + snapshot.getMin() + " max=" + snapshot.getMax() + " mean=" + snapshot.getMean());
            }
            if (metric instanceof Metered metered) {
                System.out.print(" meanRate=" + metered.getMeanRate());
            }
            System.out.println();
        });

        System.out.println("Metrics.getInstance().getAllMetrics():");
        // Same walk over the agent's own wrappers; snapshots and rates print through their own
        // toString.
        Metrics.getInstance().getAllMetrics().forEach((name, metric) -> {
            System.out.println("  " + metric.getType() + " " + name + " (" + metric.getDescription()
                    + "), last updated " + metric.getLastUpdatedTimeStamp());
            if (metric instanceof ICounting counting) {
                System.out.println("    count: " + counting.getCount());
            }
            if (metric instanceof IGauge<?> gauge) {
                System.out.println("    value: " + gauge.getValue());
            }
            if (metric instanceof ISampling sampling) {
                System.out.println("    " + sampling.getSnapshot());
            }
            if (metric instanceof IMetered metered) {
                System.out.println("    " + metered.getRates());
            }
        });
    }
}
