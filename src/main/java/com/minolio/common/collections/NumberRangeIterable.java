package com.minolio.common.collections;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Allows to iterate through the numbers defined within a range.
 */
public class NumberRangeIterable<T extends Number> implements Iterable<T> {

    Number from;
    Number to;
    Number step = 1;

    public NumberRangeIterable(T from, T to) {
        this.from = from;
        this.to = to;
        // Without a step, the direction is taken from the bounds and the step is 1 or -1.
        if (to.doubleValue()<from.doubleValue()) {
            step = -1;
        }
    }

    public NumberRangeIterable(T from, T to, T step) {
        this.from = from != null ? from : 0;
        this.to = to != null ? to : 0;
        // A missing or zero step, or one that cannot move from in its type (0.5 for an Integer),
        // is replaced by 1.
        this.step = step != null && step.doubleValue() != 0 && !add(this.from, step).equals(this.from) ? step : 1;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            Number n = from;

            @Override
            public boolean hasNext() {
                // The upper bound is inclusive; for example 1 to 3 gives 1,2,3. Longs are compared
                // exactly, as a double cannot tell apart longs above 2^53.
                if (n instanceof Long && to instanceof Long) return step.doubleValue() > 0.0 ? n.longValue()<=to.longValue() : n.longValue()>=to.longValue();
                return step.doubleValue() > 0.0 ? n.doubleValue()<=to.doubleValue() : n.doubleValue()>=to.doubleValue();
            }

            @Override
            public T next() {
                if (hasNext()) {
                    T nn = (T) n;
                    // Every element has the type of from.
                    n = add(n, step);
                    return nn;
                } else {
                    throw new NoSuchElementException();
                }
            }
        };
    }

    private static Number add(Number n, Number step) {
        if (n instanceof Integer) return n.intValue() + step.intValue();
        if (n instanceof Long) return n.longValue() + step.longValue();
        if (n instanceof Short) return (short) (n.shortValue() + step.shortValue());
        if (n instanceof Byte) return (byte) (n.byteValue() + step.byteValue());
        if (n instanceof Float) return n.floatValue() + step.floatValue();
        if (n instanceof BigInteger) return ((BigInteger) n).add(BigInteger.valueOf(step.longValue()));
        if (n instanceof BigDecimal) return ((BigDecimal) n).add(new BigDecimal(step.toString()));
        return n.doubleValue() + step.doubleValue();
    }
}
