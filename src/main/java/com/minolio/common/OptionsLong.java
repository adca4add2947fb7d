/*
 * Holds a long as up to 64 flag bits; set, clear and reset change it in place. clone makes a
 * separate shallow copy through Object.clone.
 */
package com.minolio.common;

import java.io.Serializable;

public class OptionsLong implements Serializable, Cloneable {
    long options;

    public OptionsLong() {
    }

    public OptionsLong(long options) {
        resetOptions(options);
    }

    public long getOptions() {
        return options;
    }

    public void resetOptions(long options) {
        this.options = options;
    }

    public boolean hasOptions(long options) {
        return (this.options & options) == options;
    }

    public boolean hasAnyOption(long options) {
        return (this.options & options) != 0;
    }

    public void setOptions(long options) {
        this.options |= options;
    }

    public void clearOptions(long options) {
        // Same result as options & ~given. For example 0b110 cleared with 0b011 leaves 0b100.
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
