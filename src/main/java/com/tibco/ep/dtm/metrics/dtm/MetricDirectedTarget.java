/*
 * Serves metric requests sent between engines through the dispatch layer. directedMethod checks
 * the incoming parameter and hands it to one handler per Method, and each handler answers with a
 * success flag and an optional error string. All shared state lives in the static maps of
 * EngineMetricsGlobals: local metric wrappers, their underlying Metric objects, and a registry of
 * names per engine. One read-write lock guards these maps, and every access goes through
 * runWithRegistryLock. registerMetric and unregisterMetric hold the write lock while they ask the
 * System::administration engine to check or drop a name, and only then change the local maps. The
 * two update handlers serialize the local maps as JSON into the public metricsInfo and metricsData
 * strings.
 */
package com.tibco.ep.dtm.metrics.dtm;

import com.codahale.metrics.Metric;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.kabira.platform.ManagedObject;
import com.tibco.ep.dtm.dispatch.DirectedTarget;
import com.tibco.ep.dtm.dispatch.DirectedTargetParameter;
import com.tibco.ep.dtm.metrics.api.IMetric;
import com.tibco.ep.dtm.metrics.api.MetricType;
import com.tibco.ep.dtm.metrics.impl.MetricImpl;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MetricDirectedTarget extends DirectedTarget {

    /**
     * Name passed to the dispatch superclass and to DirectedTarget.invoke whenever a name is
     * registered or unregistered.
     */
    public static final String METRIC_TARGET_NAME = "engineMetricManager";

    /**
     * JSON of the underlying Metric objects, written by updateMetricsData; it stays empty until
     * the first such call. metricsInfo is filled the same way by updateMetricsInfo from the
     * wrappers.
     */
    public String metricsData = "";
    public String metricsInfo = "";

    /**
     * Each value is routed to exactly one handler in directedMethod.
     */
    public enum Method {
        RESET_METRIC, UPDATE_METRICS_DATA, UPDATE_METRICS_INFO, CHECK_IF_NAME_EXISTS_NODE, UNREGISTER_METRIC
    }

    /**
     * Package-private; ComponentNotifier creates it at startup.
     */
    MetricDirectedTarget() {
        super(METRIC_TARGET_NAME);
    }

    @Override
    public DirectedTargetParameter directedMethod(final DirectedTargetParameter parameter
    ) {
        // The checks inside validateParameter are assertions only. With assertions off, a wrong
        // parameter type fails at the cast with ClassCastException, and a null method fails at the
        // switch with NullPointerException.
        final MetricDirectedTargetParameter metricDirectedTargetParameter = validateParameter(parameter);
        MetricDirectedTargetReturn returnValue = null;
        switch (metricDirectedTargetParameter.getMethod()) {
            case RESET_METRIC:
                returnValue = resetMetric(metricDirectedTargetParameter);
                break;
            case UPDATE_METRICS_INFO:
                returnValue = updateMetricsInfo();
                break;
            case UPDATE_METRICS_DATA:
                returnValue = updateMetricsData();
                break;
            case CHECK_IF_NAME_EXISTS_NODE:
                returnValue = nameExists(metricDirectedTargetParameter);
                break;
            case UNREGISTER_METRIC:
                returnValue = unregisterMetric(metricDirectedTargetParameter);
                break;
            default:
                // All five Method values have cases, so this branch is unreachable for a non-null
                // method; with assertions off it would return null.
                assert false : "should not reach here: " + metricDirectedTargetParameter.getMethod();
        }
        return returnValue;
    }

    /**
     * A null metric name resets every metric. Otherwise matching is by substring, so "latency"
     * resets both "engine.latency" and "latencyMax". Gauges can not be reset and are passed over.
     */
    private MetricDirectedTargetReturn resetMetric(final MetricDirectedTargetParameter parameter
    ) {
        if (parameter.getMetricName() == null) {
            // The write lock keeps registration and serialization from running during a reset.
            return runWithRegistryLock(ReadWriteLockMode.WRITE, () -> {
                EngineMetricsGlobals.engineMetricImplsMap.values().stream()
                        .filter(metric -> metric.getType() != MetricType.GAUGE).forEach(MetricImpl::reset);
                return new MetricDirectedTargetReturn(true, null);
            });
        } else {
            return runWithRegistryLock(ReadWriteLockMode.WRITE, () -> {
                EngineMetricsGlobals.engineMetricImplsMap.entrySet().stream()
                        .filter(entry -> entry.getKey().contains(parameter.getMetricName()))
                        .filter(entry -> entry.getValue().getType() != MetricType.GAUGE)
                        .forEach(entry -> entry.getValue().reset());
                return new MetricDirectedTargetReturn(true, null);
            });
        }
    }


    /**
     * Meant for the System::administration engine. The name is added to the caller's set only when
     * no duplicate is found. A repeat from the same engine also counts as a duplicate. If several
     * engines hold the name, the one seen last in iteration is reported. Success is true only when
     * no engine had it.
     */
    private MetricDirectedTargetReturn nameExists(final MetricDirectedTargetParameter parameter
    ) {
        // Both names are required, because a name is filed under the calling engine.
        assert parameter.getMetricName() != null && parameter.getEngineName() != null : parameter.toString();
        // Only the administration engine keeps the cross-engine name registry.
        assert engineName.equals("System::administration") : engineName;
        return runWithRegistryLock(ReadWriteLockMode.WRITE, () -> {
            Optional<String> engineNameOfDuplicatedMetricName = Optional.empty();
            // Scans every engine's set, including the caller's own. For example, engine A asks for
            // "x" and no set has it, so A's set becomes {x} and the result is (true, null). Engine
            // B then asks for "x", finds it under A, and gets (false, "A"), and B's set is left
            // unchanged.
            for (String key : EngineMetricsGlobals.METRIC_NAMES.keySet()) {
                if (EngineMetricsGlobals.METRIC_NAMES.get(key).contains(parameter.getMetricName())) {
                    engineNameOfDuplicatedMetricName = Optional.of(key);
                }
            }

            if (!engineNameOfDuplicatedMetricName.isPresent()) {
                // The inner sets are plain HashSets. The check and the add cannot interleave with
                // other registry changes, because each of those changes holds this write lock.
                if (EngineMetricsGlobals.METRIC_NAMES.containsKey(parameter.getEngineName())) {
                    EngineMetricsGlobals.METRIC_NAMES.get(parameter.getEngineName()).add(parameter.getMetricName());
                } else {
                    EngineMetricsGlobals.METRIC_NAMES
                            .put(parameter.getEngineName(), new HashSet<>(Collections.singletonList(parameter.getMetricName())));
                }
            }
            // The error field carries the name of the owning engine, not a message text.
            return new MetricDirectedTargetReturn(!engineNameOfDuplicatedMetricName.isPresent(),
                    engineNameOfDuplicatedMetricName.orElse(null));
        });
    }

    private MetricDirectedTargetReturn updateMetricsInfo() {
        // A read lock is enough here, because only the wrapper map is read; the result goes into
        // this instance's field.
        return runWithRegistryLock(ReadWriteLockMode.READ, () -> {
            try {
                metricsInfo = MetricParser.getMapper().writeValueAsString(EngineMetricsGlobals.engineMetricImplsMap);
            } catch (JsonProcessingException e) {
                // A serialization failure is raised as an unchecked exception and is never
                // reported as an unsuccessful return.
                throw new IllegalStateException("Should not happen", e);
            }
            return new MetricDirectedTargetReturn(true, null);
        });
    }

    /**
     * Same pattern as updateMetricsInfo, but serializes the underlying Metric objects into
     * metricsData. A reset swaps in a new underlying object, so each is taken afresh first.
     */
    private MetricDirectedTargetReturn updateMetricsData() {
        return runWithRegistryLock(ReadWriteLockMode.READ, () -> {
            EngineMetricsGlobals.engineMetricImplsMap
                    .forEach((name, metric) -> EngineMetricsGlobals.engineMetricsMap.put(name, metric.getMetric()));
            try {
                metricsData = MetricParser.getMapper().writeValueAsString(EngineMetricsGlobals.engineMetricsMap);
            } catch (JsonProcessingException e) {
                throw new IllegalStateException("Should not happen", e);
            }
            return new MetricDirectedTargetReturn(true, null);
        });
    }

    /**
     * Removes the name from the caller engine's set in the registry, and success tells whether the
     * name was there. For an unknown engine, the empty default set gives false and nothing
     * changes. An engine whose last name is removed keeps an empty set in the map.
     */
    private MetricDirectedTargetReturn unregisterMetric(final MetricDirectedTargetParameter parameter
    ) {
        assert engineName.equals("System::administration") : engineName;
        return runWithRegistryLock(ReadWriteLockMode.WRITE,
                () -> new MetricDirectedTargetReturn(EngineMetricsGlobals.METRIC_NAMES
                        .getOrDefault(parameter.getEngineName(), Collections.emptySet()).remove(parameter.getMetricName()), null));
    }


    /**
     * Returns the same object downcast; nothing is copied.
     */
    private MetricDirectedTargetParameter validateParameter(final DirectedTargetParameter parameters
    ) {
        assert parameters != null : "DirectedTargetParameter can not be null";
        assert parameters instanceof MetricDirectedTargetParameter : String
                .format("expected parameter type %s was %s", MetricDirectedTargetParameter.class.getName(),
                        parameters.getClass().getName());
        final MetricDirectedTargetParameter metricDirectedTargetParameter = (MetricDirectedTargetParameter) parameters;
        assert metricDirectedTargetParameter.getMethod() != null : "Method in MetricDirectedTargetParameter can not be null";
        return metricDirectedTargetParameter;
    }

    /**
     * A call that returns a value and throws no checked exception, so that handler lambdas can be
     * passed straight to runWithRegistryLock.
     */
    private interface CallableNoException<T> {
        T call();
    }

    /**
     * Chooses the read or the write side of the single shared lock, runs the code, and releases
     * the lock in finally, so an exception thrown by the code cannot leave the lock held.
     */
    private static <T> T runWithRegistryLock(final ReadWriteLockMode mode,
                                             final CallableNoException<T> code
    ) {
        final Lock lock = mode == ReadWriteLockMode.READ ? EngineMetricsGlobals.READ_WRITE_LOCK.readLock()
                : EngineMetricsGlobals.READ_WRITE_LOCK.writeLock();
        try {
            lock.lock();
            return code.call();
        } finally {
            lock.unlock();
        }
    }

    private enum ReadWriteLockMode {
        READ, WRITE
    }

    /**
     * Static and therefore shared by every user in this JVM. All three maps are meant to be
     * changed only while the write lock is held.
     */
    public static final class EngineMetricsGlobals {

        /**
         * Engine name mapped to the metric names that engine has registered. It is filled only by
         * the registry handlers, which assert that they run on the administration engine.
         */
        private static final Map<String, Set<String>> METRIC_NAMES = new ConcurrentHashMap<>();
        /**
         * Metric name mapped to the wrapper registered on this engine.
         */
        private static final Map<String, MetricImpl<? extends Metric>> engineMetricImplsMap = new ConcurrentHashMap<>();
        /**
         * Metric name mapped to the underlying Metric last taken from its wrapper;
         * updateMetricsData refreshes every entry.
         */
        private static final Map<String, Metric> engineMetricsMap = new ConcurrentHashMap<>();
        /**
         * Reentrant, so a thread already holding the write lock can take it again.
         */
        private static final ReadWriteLock READ_WRITE_LOCK = new ReentrantReadWriteLock();


        /**
         * Returns the live map, not a copy, so reads through it bypass the lock.
         */
        static Map<String, MetricImpl<? extends Metric>> getEngineMetricImplsMap() {
            return engineMetricImplsMap;
        }

        static Map<String, Metric> getEngineMetricsMap() {
            return engineMetricsMap;
        }

        /**
         * Drops the name locally first and then asks the administration engine to remove it from
         * the registry. The returned success flag is ignored.
         */
        public static void unregisterMetric(final String metricName
        ) {
            MetricDirectedTarget.runWithRegistryLock(ReadWriteLockMode.WRITE, () -> {
                engineMetricImplsMap.remove(metricName);
                engineMetricsMap.remove(metricName);

                final MetricDirectedTargetParameter metricDirectedTargetParameter =
                        MetricDirectedTargetParameter.builder(Method.UNREGISTER_METRIC).withMetricName(metricName).
                                withEngineName(System.getProperty("com.kabira.platform.engine.name")).build();

                MetricDirectedTargetReturn returnValue = null;
                try {
                    returnValue = (MetricDirectedTargetReturn) DirectedTarget.invoke(METRIC_TARGET_NAME, "System::administration",
                            metricDirectedTargetParameter);
                } catch (final ReflectiveOperationException e) {
                    throw new IllegalStateException("should not happen" + e.getMessage());
                } finally {
                    // The request and reply are managed objects, and they are deleted explicitly
                    // whether or not the invoke succeeded.
                    ManagedObject.delete(metricDirectedTargetParameter);
                    if (returnValue != null) {
                        ManagedObject.delete(returnValue);
                    }
                }

                // Returns null only to satisfy the CallableNoException signature.
                return null;
            });
        }

        /**
         * The name is first checked and recorded on the administration engine. If another engine,
         * or this same engine, already holds the name, an IllegalArgumentException naming that
         * engine is thrown and the local maps stay untouched.
         */
        public static void registerMetric(final IMetric metric
        ) {
            MetricDirectedTarget.runWithRegistryLock(ReadWriteLockMode.WRITE, () -> {
                final MetricDirectedTargetParameter metricDirectedTargetParameter =
                        MetricDirectedTargetParameter.builder(Method.CHECK_IF_NAME_EXISTS_NODE).withMetricName(metric.getName()).
                                withEngineName(System.getProperty("com.kabira.platform.engine.name")).build();

                MetricDirectedTargetReturn returnValue = null;
                try {
                    returnValue = (MetricDirectedTargetReturn) DirectedTarget.invoke(METRIC_TARGET_NAME, "System::administration",
                            metricDirectedTargetParameter);
                    if (!returnValue.isSuccessful()) {
                        throw new IllegalArgumentException(MessageFormat.format(
                                MetricsMessageBundles.METRIC_REGISTERED_ERROR, metric.getName(), returnValue.getError()));
                    }
                } catch (final ReflectiveOperationException e) {
                    throw new IllegalStateException("should not happen" + e.getMessage());
                } finally {
                    ManagedObject.delete(metricDirectedTargetParameter);
                    if (returnValue != null) {
                        ManagedObject.delete(returnValue);
                    }
                }

                // The metric must be a MetricImpl, because both map entries rely on this cast.
                engineMetricImplsMap.put(metric.getName(), (MetricImpl<? extends Metric>) metric);
                engineMetricsMap.put(metric.getName(), ((MetricImpl<? extends Metric>) metric).getMetric());
                // The true value only satisfies the lambda's return type and is discarded.
                return true;
            });
        }
    }
}
