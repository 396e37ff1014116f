/*
 * Holds two string maps, callback and partner parameters, with value-based equality and a copy
 * method; either map may be null.
 */
package ir.cymetec.sdk;

import java.util.HashMap;
import java.util.Map;

public class SessionParameters {
    Map<String, String> callbackParameters;
    Map<String, String> partnerParameters;

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        } else if (other == null || getClass() != other.getClass()) {
            return false;
        }

        final SessionParameters otherSessionParameters = (SessionParameters) other;
        // The maps are compared one field at a time through Util.equalObject, and hashCode mixes
        // in the same two fields.
        if (!Util.equalObject(this.callbackParameters, otherSessionParameters.callbackParameters)) {
            return false;
        }
        if (!Util.equalObject(this.partnerParameters, otherSessionParameters.partnerParameters)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 37;
        // Seeded with 17 and multiplied by 37 before each field is added, so the order of the
        // fields affects the result.
        int hashCode = 17;

        hashCode = prime * hashCode + Util.hashObject(this.callbackParameters);
        hashCode = prime * hashCode + Util.hashObject(this.partnerParameters);

        return hashCode;
    }

    public SessionParameters deepCopy() {
        SessionParameters newSessionParameters = new SessionParameters();
        // The copies are new HashMaps over the same String entries, so later puts or removes on
        // one object don't affect the other; null maps stay null.
        if (this.callbackParameters != null) {
            newSessionParameters.callbackParameters = new HashMap<String, String>(this.callbackParameters);
        }
        if (this.partnerParameters != null) {
            newSessionParameters.partnerParameters = new HashMap<String, String>(this.partnerParameters);
        }
        return newSessionParameters;
    }
}
