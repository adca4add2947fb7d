/*
 * Builds a small GenericFactory subclass that registers two named classes and matches an object to
 * a class either exactly or by instance. The tests then check type lookup, re-registration, and
 * options read from a settings text made of [group] headers and name = value lines.
 */
package com.minolio.common;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GenericFactoryTest {

    static class Colors extends GenericFactory<Class> {
        @Override
        public void registerDefaultTypes() {
            registerType("text", String.class, false);
            registerType("number", Number.class, false);
        }

        @Override
        public boolean matchType(Class type, Object obj, boolean exact) {
            // Exact means the very same class; otherwise a subclass also matches, so 5 finds
            // Number.
            return exact ? type == obj.getClass() : type.isInstance(obj);
        }
    }

    @Test
    void typesAndOptionsFromTheSettingsFile() {
        Colors f = new Colors();
        f.initDefaultTypes(true);
        assertEquals(String.class, f.getType("text"));
        assertEquals(List.of(Number.class), f.findType(5, false));
        assertEquals(Integer.class, f.registerType("text", Integer.class, true));
        assertEquals(List.of("colors"), List.copyOf(f.getOptionGroupNames()));
        // The group name is matched without regard to case.
        assertEquals("#f00", f.getOption("COLORS", "red"));
        assertNull(f.getOption("colors", "loose"));
    }

    @Test
    void optionNamesAndValuesAreTrimmed() throws Exception {
        Colors f = new Colors();
        f.initDefaultTypes(true);
        assertEquals("#00f", f.getOption("colors", "blue"));
        // The name and the value are trimmed, and only the first = splits them, so the value is "1
        // = one".
        f.loadTypeDefinitions(new ByteArrayInputStream("[sizes]\n  small\t=  1 = one \n".getBytes(StandardCharsets.UTF_8)));
        assertEquals("1 = one", f.getOption("sizes", "small"));
    }
}
