/*
 * Checks that Prop reads and writes a bean property through a getter/setter pair, through a public
 * field, or through plain methods of library classes, and that findR lists readable names.
 */
package com.minolio.common;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class PropTest {

    /**
     * name has a getter and setter, on has only a getter, and count is a public field.
     */
    public static class Bean {
        public int count = 1;
        private String name = "a";
        private boolean on;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isOn() {
            return on;
        }
    }

    @Test
    void beanPropertiesAreReadAndWritten() {
        Bean b = new Bean();
        Prop<Object> name = new Prop<>(b, "name", "Name");
        assertEquals("a", name.get());
        assertTrue(name.set("b"));
        assertEquals("b", b.getName());
        assertEquals(String.class, name.getType());
        // on has no setter, so it is not writable.
        assertFalse(new Prop<>(b, "on", null).isWritable());
        Prop<Object> count = new Prop<>(b, "count", null);
        // count has no accessors and is read and written through the public field.
        assertTrue(count.set(5));
        assertEquals(5, count.get());
        assertEquals(java.util.Set.of("name", "on", "count"), new java.util.HashSet<>(Prop.findR(b)));
        OptionsInt o = new OptionsInt(1);
        o.setOptions(4);
        // The options start at 1 and 4 is set; 5 is 1 | 4.
        assertTrue(o.hasOptions(5));
    }

    @Test
    void methodsNamedJustIsGetOrSetAreSkipped() {
        // ArrayList's isEmpty gives the property empty, so the value is a Boolean.
        assertTrue(new Prop<>(new ArrayList<>(), "empty", null).get() instanceof Boolean);
        AtomicInteger ai = new AtomicInteger(3);
        // plain maps to AtomicInteger's getPlain/setPlain, while its bare get() and set() give no
        // property.
        Prop<Object> p = new Prop<>(ai, "plain", null);
        assertEquals(3, p.get());
        assertTrue(p.set(4));
        assertEquals(4, ai.get());
        assertTrue(Prop.findR(ai).contains("plain"));
    }
}
