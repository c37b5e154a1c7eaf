/*
 * Holds metrics error message texts in public static String fields, which the static block fills
 * through MessageBundle.initializeMessages when the class is first loaded.
 */
package com.tibco.ep.dtm.metrics.dtm;

import com.tibco.ep.dtm.logging.MessageBundle;

/**
 * NLS support for Metrics Messages.
 */
public class MetricsMessageBundles extends MessageBundle {
    
    public static String VALUE_MUST_BE_POSITIVE_ERROR;
    public static String NO_METRIC_FOUND_ERROR;
    public static String NO_METRIC_FOUND_PREFIX_TYPE_ERROR;
    public static String METRIC_NAME_CAN_NOT_BE_NULL_ERROR;
    public static String METRIC_DESCRIPTION_CAN_NOT_BE_NULL_ERROR;
    public static String METRIC_UNREGISTERED_ERROR;
    public static String IGAUGENOTIFIER_CAN_NOT_BE_NULL_ERROR;
    public static String CAN_NOT_ACCESS_GAUGE_VALUE_ERROR;
    public static String METRIC_REGISTERED_ERROR;
    


    /*
	 * Load bundle
	 */
    static {
        // Reading any of these fields first triggers class initialization, so this block runs
        // before the value is seen.
        MessageBundle.initializeMessages(MetricsMessageBundles.class);
    }
}
