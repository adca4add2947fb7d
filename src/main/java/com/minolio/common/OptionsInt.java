/*
 * Mutable int bit set. hasOptions needs every given bit and hasAnyOption at least one, so
 * hasOptions(0) is true.
 */
package com.minolio.common;

import java.io.Serializable;

public class OptionsInt implements Serializable, Cloneable {
    int options;

    public OptionsInt() {
    }

    public OptionsInt(int options) {
        resetOptions(options);
    }

    public int getOptions() {
        return options;
    }

    public void resetOptions(int options) {
        this.options = options;
    }

    public boolean hasOptions(int options) {
        return (this.options & options) == options;
    }

    public boolean hasAnyOption(int options) {
        return (this.options & options) != 0;
    }

    public void setOptions(int options) {
        this.options |= options;
    }

    public void clearOptions(int options) {
        // Removes only the bits common to both values. For example 0b1011 with
        // clearOptions(0b0110) drops 0b0010, leaving 0b1001.
        this.options ^= this.options & options;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException cnsex) {
            return null;
        }
    }
}
