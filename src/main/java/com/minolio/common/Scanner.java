/*
 * Defines the pieces of a stack-based scan over a root object; scan returns null. ScannerContext
 * keeps ScannerState entries on a stack. push ignores null, and pop and state return null when the
 * stack is empty.
 */
package com.minolio.common;

import java.util.Stack;

public class Scanner {
    Object root;

    public Scanner() {
    }

    public Scanner(Object obj) {
        this.root = obj;
    }

    public ScannerContext scan(ScannerSource src, ScannerContext ctx) {
        return null;
    }

    public static class ScannerContext {
        Stack<ScannerState> stack = new Stack<>();

        public ScannerState state() {
            return stack.isEmpty() ? null : stack.peek();
        }

        public ScannerState push(ScannerState state) {
            if (state != null) {
                stack.push(state);
            }
            return state;
        }

        public ScannerState pop() {
            if (!stack.isEmpty()) {
                return stack.pop();
            }
            return null;
        }

        /**
         * params are ignored. A null index throws NullPointerException when it is unboxed into the
         * int field.
         */
        public ScannerState create(Object item, Integer index, Object... params) {
            return new ScannerState(item, index);
        }
    }

    public static class ScannerState {
        Object item;
        int index;
        boolean closed;

        public ScannerState() {
        }

        public ScannerState(Object item, Integer index) {
            this.item = item;
            this.index = index;
        }
    }

    public interface ScannerListener {
    }

    public interface ScannerSource<T> {
        boolean hasNext(ScannerContext ctx);

        <T> T next(ScannerContext ctx);
    }
}
