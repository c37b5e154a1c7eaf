/*
 * Managed object, unique by name, that produces a gauge's value on demand by asking the referenced
 * notifier on every getValue call instead of storing a value itself.
 */
package com.tibco.ep.dtm.metrics.dtm;

import com.kabira.internal.Pinned;
import com.kabira.platform.annotation.ByReference;
import com.kabira.platform.annotation.Key;
import com.kabira.platform.annotation.KeyField;
import com.kabira.platform.annotation.Managed;
import com.tibco.ep.dtm.metrics.api.IGaugeNotifier;
import com.tibco.ep.dtm.metrics.api.MetricException;

import java.io.Serializable;
import java.text.MessageFormat;

@Managed
@Key(name = "ByName", fields = "name")
public class DtmGaugeIPC<T extends Serializable> {
    private final String name;
    @ByReference
    private final IGaugeNotifier<T> notifier;

    public DtmGaugeIPC(@KeyField(fieldName = "name") String name, final IGaugeNotifier<T> notifier) {
        this.name = name;
        this.notifier = notifier;
    }

    public String getName() {
        return name;
    }

    @Pinned
    public T getValue() {
        try {
            return notifier.getValue();
        } catch (MetricException e) {
            // MetricException is checked, so it is rethrown as an unchecked IllegalStateException
            // whose text embeds the original message.
            throw new IllegalStateException(
                    MessageFormat.format(MetricsMessageBundles.CAN_NOT_ACCESS_GAUGE_VALUE_ERROR, e.getMessage()));
        }
    }
}
