/*
 * Plays back a sequence of named steps, each holding a list of items. Steps are queued by add or
 * load and consumed by next. keep snapshots the queue and reset restores it; hasNext does that
 * itself when cyclic is true and the queue is empty. load and save use a line format where
 * "[name]" opens a step and each other line is one item, converted by the subclass's
 * string2object, normalizeObject and object2string.
 */
package com.minolio.common;

import com.minolio.common.collections.CyclicIterator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;

public abstract class Scenario<T> implements Iterator<Scenario.Step<T>> {
    Queue<Step<T>> steps = new LinkedList<>();
    List<Step<T>> kept = new ArrayList<>();
    public boolean cyclic = true;

    public CyclicIterator<Step<T>> iterator(int maxItems, int maxCycles) {
        // Iterates the kept snapshot when one exists, otherwise the live queue.
        return new CyclicIterator<>(kept.isEmpty() ? steps.iterator() : kept.iterator(), maxItems, maxCycles);
    }

    public boolean hasNext() {
        // Without an earlier keep the snapshot is empty, so a drained scenario stays empty.
        // Example: add A and B, keep, and two calls to next return A then B; hasNext then refills
        // the queue with A and B.
        if (steps.isEmpty() && cyclic) {
            reset();
        }
        return !steps.isEmpty() || cyclic && !kept.isEmpty();
    }

    synchronized public Step<T> next() {
        // next never refills the queue, so the cyclic restart happens only through hasNext.
        if (steps.isEmpty()) {
            throw new NoSuchElementException();
        }
        return steps.poll();
    }

    public Scenario<T> add(Step<T> step) {
        if (step != null) {
            steps.add(step);
        }
        return this;
    }

    public Scenario<T> keep() {
        kept.clear();
        kept.addAll(steps);
        return this;
    }

    public void reset() {
        steps.clear();
        steps.addAll(kept);
    }

    public Scenario<T> load(final InputStream input) throws IOException {
        LineNumberReader r = new LineNumberReader(new InputStreamReader(input, "UTF-8"));
        String text = null;
        Step<T> lastStep = null;
        while ((text = r.readLine()) != null) {
            // The name is trimmed and a closing ] is dropped, so "[Login]" and "[ Login" both give
            // "Login".
            if (text.startsWith("[")) {
                lastStep = new Step<>();
                text = text.substring(1).trim();
                if (text.endsWith("]")) {
                    text = text.substring(0, text.length() - 1);
                }
                lastStep.setName(text);
                steps.add(lastStep);
            } else {
                try {
                    // A result that is not a Map throws ClassCastException. That and every other
                    // parse error is printed and the line skipped. Items that come before any
                    // header go into an unnamed step.
                    Map<String, Object> map = (Map<String, Object>)string2object(text);
                    if (map != null && !map.isEmpty()) {
                        if (lastStep == null) {
                            lastStep = new Step<>();
                            steps.add(lastStep);
                        }
                        T t = normalizeObject(map);
                        lastStep.getItems().add(t);
                    }
                } catch (Throwable th) {
                    System.out.println("ERROR: unparsed:" + "\n  TEXT: " + text + "\n  EXC : " + th);
                }
            }
        }
        return this;
    }

    abstract public Object string2object(String text);
    abstract public String object2string(T item);

    abstract public T normalizeObject(Map map);

    /**
     * Writes only the steps still queued and skips null or empty steps and null items; a null name
     * is written as []. Closing the writer also closes output.
     */
    public Scenario save(final OutputStream output) throws IOException {
        Writer w = new OutputStreamWriter(output, "UTF-8");
        for (Step<T> step : steps) {
            if (step == null || step.items == null || step.items.isEmpty()) {
                continue;
            }
            w.write("[" + (step.getName() != null ? step.getName() : "") + "]\n");
            for (T object : step.getItems()) {
                if (object == null) {
                    continue;
                }
                String text = object2string(object);
                w.write(text + "\n");
            }
        }
        w.close();
        return this;
    }

    static public class Step<T> {
        private String name;
        private List<T> items = new ArrayList<>();

        public Step add(T item) {
            if (item != null) {
                getItems().add(item);
            }
            return this;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<T> getItems() {
            return items;
        }

        public void setItems(List<T> items) {
            this.items = items;
        }
    }
}
