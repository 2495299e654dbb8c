/*
 * Copies configuration changes into LightWeightResourceManager's static settings once a property
 * has been added or set. Timeout changes only affect connections created afterwards. Pool-size
 * changes keep core at or below maximum, then resize the live pool.
 */
package com.caltarex.jstandard.managers.lightweight;

import org.apache.commons.configuration2.event.ConfigurationEvent;
import org.apache.commons.configuration2.event.Event;
import org.apache.commons.configuration2.event.EventListener;
import org.apache.commons.configuration2.event.EventType;

/**
 * A listener that listens for configuration changes. The 
 * listener resets the required parameters as the configuration changes.
 *
 */
public class LightWeightResourceConfigListener implements EventListener<ConfigurationEvent> {

    /**
     * When the event is triggered the new configuration value is set for the 
     * corresponding parameter.  
     */
    @Override
    public void onEvent(ConfigurationEvent event) {
        // Configuration events fire both before and after an update; acting only on the after
        // event means the new value is in place.
        if (!event.isBeforeUpdate()) {

            EventType<? extends Event> eventType = event.getEventType();
            // Only add and set carry a new value; clear and other event types are ignored, so the
            // old settings stay.
            if (eventType != null && (eventType.equals(ConfigurationEvent.ADD_PROPERTY) || eventType.equals(ConfigurationEvent.SET_PROPERTY))) {
                String propName = event.getPropertyName();
                // Keys match case-insensitively against LightWeightConfig names.
                if (propName != null && propName.equalsIgnoreCase(LightWeightConfig.CONNECTION_TIMEOUT.toString())) {
                    // Read by getConnection for each new connection; connections already open keep
                    // their timeouts.
                    LightWeightResourceManager.CONNECTION_TIMEOUT = (Integer) event.getPropertyValue();
                } else if (propName != null && propName.equalsIgnoreCase(LightWeightConfig.READ_TIMEOUT.toString())) {
                    LightWeightResourceManager.READ_TIMEOUT = (Integer) event.getPropertyValue();
                } else if (propName != null && propName.equalsIgnoreCase(LightWeightConfig.CORE_POOL_SIZE.toString())) {
                    int size = (Integer) event.getPropertyValue();
                    // Raising core above maximum raises maximum too: core 20 with maximum 10
                    // leaves both at 20.
                    if (size > LightWeightResourceManager.MAXIMUM_THREAD_POOL_SIZE) {
                        LightWeightResourceManager.MAXIMUM_THREAD_POOL_SIZE = size;
                    }
                    LightWeightResourceManager.THREAD_POOL_SIZE = size;
                    LightWeightResourceManager.reAdjustThreadPool();
                } else if (propName != null && propName.equalsIgnoreCase(LightWeightConfig.MAXIMUM_POOL_SIZE.toString())) {
                    int size = (Integer) event.getPropertyValue();
                    // Lowering maximum below core lowers core too: maximum 5 with core 10 leaves
                    // both at 5.
                    if (size < LightWeightResourceManager.THREAD_POOL_SIZE) {
                        LightWeightResourceManager.THREAD_POOL_SIZE = size;
                    }
                    LightWeightResourceManager.MAXIMUM_THREAD_POOL_SIZE = size;
                    // Resizes the current executor; a pool created later reads the updated static
                    // values.
                    LightWeightResourceManager.reAdjustThreadPool();
                }
            }

        }
    }

}
