/*
 * Binds one named property of an object to a reflective reader and writer, which getRW looks up
 * once in the constructor. Readers are public zero-argument is/get methods, or else a public field
 * with the property's name. Writers are public set methods, or else that field. Reflection
 * failures are printed, and they make get return null and set return false. findR lists readable
 * property names; title and field are plain values kept for the caller.
 */
package com.minolio.common;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Prop<F> {
    private String title;
    private final String property;
    private final Object object;
    private Object reader;
    private Object writer;
    private F field;

    public Prop(Object object, String property, String title) {
        this.title = title;
        this.object = object;
        this.property = property;
        // For a null object or name getRW returns an empty array. Reader and writer then stay
        // null, so get and getType return null and set returns false.
        Object[] rw = getRW(object, property);
        if (rw.length > 0) {
            reader = rw[0];
            writer = rw[1];
        }
    }

    public Object get() {
        return get(getObject());
    }

    /**
     * obj may differ from the bound object. A failing invoke or Field.get is printed and yields
     * null, so null can mean either a null value or a failure.
     */
    public Object get(Object obj) {
        try {
            if (getReader() instanceof Method) {
                return ((Method) getReader()).invoke(obj);
            } else if (getReader() instanceof Field) {
                return ((Field) getReader()).get(obj);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

    public Class getType() {
        if (getReader() instanceof Method) {
            return ((Method) getReader()).getReturnType();
        } else if (getReader() instanceof Field) {
            return ((Field) getReader()).getType();
        } else {
            return null;
        }
    }

    public boolean isCompatibleObject(Object obj) {
        // True when obj is an instance of the bound object's class or of a subclass; false for
        // null.
        return obj != null ? (getObject().getClass().isAssignableFrom(obj.getClass())) : false;
    }

    public boolean set(Object value) {
        return set(getObject(), value);
    }

    /**
     * Returns true only when invoke or Field.set completed. A wrong value type, a final field or
     * an exception thrown by the setter is printed and gives false.
     */
    public boolean set(Object obj, Object value) {
        try {
            if (getWriter() instanceof Method) {
                ((Method) getWriter()).invoke(obj, value);
                return true;
            } else if (getWriter() instanceof Field) {
                ((Field) getWriter()).set(obj, value);
                return true;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return false;
    }

    public boolean isWritable() {
        return getWriter() instanceof Method || getWriter() instanceof Field;
    }

    /**
     * Scans the class's public methods, including inherited ones, in the order reflection returns
     * them, so when several methods map to one name the first one seen wins. For example property
     * "open" takes isOpen or getOpen, whichever comes first, and setOpen.
     */
    public static Object[] getRW(Object object, String name) {
        if (object != null && name != null) {
            Class cl = object.getClass();
            Object reader = null;
            Object writer = null;
            for (Method m : cl.getMethods()) {
                // Only zero- or one-argument methods are considered; is/get need no argument,
                // while set is taken with zero or one. Methods named just is/get/set are skipped.
                if (m.getParameterTypes().length <= 1 && !m.getName().matches("is|get|set")) {
                    String pn = null;
                    boolean isReader = false;
                    // Bare is, get and set were excluded above because substring(0, 1) would throw
                    // on the empty remainder. Prefixes are matched as raw text, so getFooBar gives
                    // fooBar but setup also gives a property, up.
                    if (m.getName().startsWith("is")) {
                        pn = m.getName().substring(2);
                        pn = pn.substring(0, 1).toLowerCase() + pn.substring(1);
                        if (m.getParameterTypes().length == 0) {
                            isReader = true;
                        } else {
                            pn = null;
                        }
                    } else if (m.getName().startsWith("get")) {
                        pn = m.getName().substring(3);
                        pn = pn.substring(0, 1).toLowerCase() + pn.substring(1);
                        if (m.getParameterTypes().length == 0) {
                            isReader = true;
                        } else {
                            pn = null;
                        }
                    } else if (m.getName().startsWith("set")) {
                        // A set method with no parameters also qualifies as a writer. set then
                        // passes it one argument and returns false when invoke rejects the call.
                        pn = m.getName().substring(3);
                        pn = pn.substring(0, 1).toLowerCase() + pn.substring(1);
                        isReader = false;
                    }

                    if (name.equals(pn)) {
                        if (isReader && reader == null) {
                            reader = m;
                        } else if (!isReader && writer == null) {
                            writer = m;
                        }
                    }
                    if (reader != null && writer != null) {
                        break;
                    }
                }
            }

            // A public field with exactly this name fills whichever role no method filled, so a
            // getter can be paired with the field as its writer.
            if (reader == null || writer == null) {
                for (Field f : cl.getFields()) {
                    if (name.equals(f.getName())) {
                        if (reader == null) {
                            reader = f;
                        }
                        if (writer == null) {
                            writer = f;
                        }
                        break;
                    }
                }
            }

            return new Object[] {reader, writer};
        }
        return new Object[0];
    }

    /**
     * Collects names from public, non-static, zero-argument is/get methods, skipping "class" from
     * getClass, and then appends public non-static fields. Each name appears once, in the order
     * found, and a null object gives an empty list.
     */
    public static Collection<String> findR(Object object) {
        List<String> result = new ArrayList<>();
        if (object == null) {
            return result;
        }
        Class cl = object.getClass();
        Object reader = null;
        Object writer = null;
        for (Method m : cl.getMethods()) {
            if (m.getParameterTypes().length > 0 || (m.getModifiers() & Modifier.STATIC) != 0 || m.getName().matches("is|get")) {
                continue;
            }
            String pn = null;
            if (m.getName().startsWith("is")) {
                pn = m.getName().substring(2);
                pn = pn.substring(0, 1).toLowerCase() + pn.substring(1);
            } else if (m.getName().startsWith("get")) {
                pn = m.getName().substring(3);
                pn = pn.substring(0, 1).toLowerCase() + pn.substring(1);
            }
            if ("class".equals(pn)) {
                continue;
            }
            if (pn != null && !result.contains(pn)) {
                result.add(pn);
            }
            if (reader != null && writer != null) {
                break;
            }
        }

        if (reader == null || writer == null) {
            for (Field f : cl.getFields()) {
                if ((f.getModifiers() & Modifier.STATIC) != 0) {
                    continue;
                }
                if (!result.contains(f.getName())) {
                    result.add(f.getName());
                }
            }
        }

        return result;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProperty() {
        return property;
    }

    public Object getObject() {
        return object;
    }

    public Object getReader() {
        return reader;
    }

    public Object getWriter() {
        return writer;
    }

    public F getField() {
        return field;
    }

    public void setField(F field) {
        this.field = field;
    }
}
