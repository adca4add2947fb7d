package com.minolio.common.collections;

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
        // A step whose integer part is 0, such as 0.5, is replaced by 1.
        this.step = step != null && step.intValue() != 0 ? step : 1;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            Number n = from;

            @Override
            public boolean hasNext() {
                // The upper bound is inclusive; for example 1 to 3 gives 1,2,3.
                return step.floatValue() > 0.0f ? n.floatValue()<=to.floatValue() : n.floatValue()>=to.floatValue();
            }

            @Override
            public T next() {
                if (hasNext()) {
                    T nn = (T) n;
                    // After the first value every element is a Float, whatever T is, so the cast
                    // in next can fail for callers expecting Integer.
                    n = n.floatValue() + step.floatValue();
                    return nn;
                } else {
                    throw new NoSuchElementException();
                }
            }
        };
    }
}
