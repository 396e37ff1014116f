/*
 * Unit tests for SessionParameters' value semantics, run without Android. withCallback builds
 * parameters with one callback entry and leaves partnerParameters unset. The tests check that
 * equals and hashCode follow the two maps, with two null maps equal to each other and a null map
 * unequal to a filled one. They also check that deepCopy gives an equal object with its own map.
 */
package ir.cymetec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import org.junit.Test;

public class SessionParametersTest {

    private static SessionParameters withCallback(String key, String value) {
        SessionParameters parameters = new SessionParameters();
        parameters.callbackParameters = new HashMap<>();
        parameters.callbackParameters.put(key, value);
        return parameters;
    }

    @Test
    public void equalityAndHashFollowTheMapsWithNullsAlike() {
        assertEquals(new SessionParameters(), new SessionParameters());
        assertEquals(new SessionParameters().hashCode(), new SessionParameters().hashCode());
        assertEquals(withCallback("a", "1"), withCallback("a", "1"));
        assertEquals(withCallback("a", "1").hashCode(), withCallback("a", "1").hashCode());
        assertNotEquals(withCallback("a", "1"), withCallback("a", "2"));
        // Both directions are checked, so equals stays symmetric when only one side's map is null.
        assertNotEquals(withCallback("a", "1"), new SessionParameters());
        assertNotEquals(new SessionParameters(), withCallback("a", "1"));
    }

    @Test
    public void deepCopyIsEqualButIndependent() {
        SessionParameters original = withCallback("a", "1");
        SessionParameters copy = original.deepCopy();
        assertEquals(original, copy);
        assertNotSame(original.callbackParameters, copy.callbackParameters);
        // A null partner map stays null in the copy instead of becoming an empty map.
        assertNull(copy.partnerParameters);
        // A change to the copy's map leaves the original at one entry, and the two are no longer
        // equal.
        copy.callbackParameters.put("b", "2");
        assertEquals(1, original.callbackParameters.size());
        assertNotEquals(original, copy);
    }
}
