/*
 * Checks that ResourceManagerFactory.getFactory(String) turns a name into the matching factory
 * implementation, and that a name it does not recognise raises ResourceManagerException.
 */
package com.caltarex.jstandard.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.lightweight.LightWeightResourceManagerFactory;

public class ResourceManagerFactoryTest {

    @Test
    public void namedFactoryIsChosenAndUnknownNameRefused() throws ResourceManagerException {
        // Comparing getClass() with the class literal needs the exact
        // LightWeightResourceManagerFactory type, so a subclass would not pass.
        assertEquals(LightWeightResourceManagerFactory.class, ResourceManagerFactory.getFactory("LIGHTWEIGHT").getClass());
        try {
            // The call must throw before fail is reached, so the test passes only through the
            // catch below.
            ResourceManagerFactory.getFactory("dbc");
            fail("a name is matched case-sensitively");
        } catch (ResourceManagerException expected) {
            // expected
        }
    }
}
