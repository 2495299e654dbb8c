/*
 * Checks the shared configuration singleton: that shipped defaults are read, that a missing key
 * gives null, and that a changed property reaches a registered listener. The read timeout is
 * saved, changed and restored in a finally block, so other tests using the same instance see the
 * original value.
 */
package com.caltarex.jstandard.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration2.event.ConfigurationEvent;
import org.apache.commons.configuration2.event.EventListener;
import org.junit.Test;

public class ResourceConfigTest {

    @Test
    public void readsShippedDefaultsAndNotifiesListeners() {
        ResourceConfig config = ResourceConfig.getInstance();
        assertEquals("jstandard", config.getString("jstandard.DBC.program"));
        assertEquals(5, config.getInt("jstandard.DBC.proxyVersion"));
        assertNull(config.getString("no.such.key"));

        List<String> changed = new ArrayList<>();
        // Commons Configuration fires each change twice, once before and once after the update;
        // only the after-event is recorded, so a property counts once per change.
        EventListener<ConfigurationEvent> listener = event -> {
            if (!event.isBeforeUpdate()) {
                changed.add(event.getPropertyName());
            }
        };
        int readTimeout = config.getInt("jstandard.LIGHTWEIGHT.timeouts.read");
        config.addConfigurationListener(listener);
        try {
            config.setProperty("jstandard.LIGHTWEIGHT.timeouts.read", 2000);
            assertEquals(2000, config.getInt("jstandard.LIGHTWEIGHT.timeouts.read"));
        } finally {
            config.removeConfigurationListener(listener);
            config.setProperty("jstandard.LIGHTWEIGHT.timeouts.read", readTimeout);
        }
        assertTrue(changed.contains("jstandard.LIGHTWEIGHT.timeouts.read"));
    }
}
