package com.minolio.common;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Tells the references met again during one walk over a structure. The first check starts a walk;
 * reset ends it. References are remembered by identity.
 */
public class Decycle {

    public enum DTYPE {
        FIRST, NEW, DUP
    }

    private Map<Object, Boolean> seen = null;

    /**
     * The first call of a walk always returns FIRST, even for null; null is never remembered and
     * later always gives NEW.
     */
    public DTYPE check(Object o) {
        if (seen == null) {
            // Identity, not equals, so equal but distinct objects are not DUP, and a structure's
            // own hashCode is never called.
            seen = new IdentityHashMap<>();
            if (o != null) {
                seen.put(o, Boolean.TRUE);
            }
            return DTYPE.FIRST;
        }
        if (o == null) {
            return DTYPE.NEW;
        }
        if (seen.put(o, Boolean.TRUE) != null) {
            return DTYPE.DUP;
        }
        return DTYPE.NEW;
    }

    public void reset() {
        seen = null;
    }
}
