/*
 * Passes every check and skip call, in insertion order, to a list of member sequencers, so one
 * pass over a stream drives several detectors. Members are added through synchronized adders that
 * drop nulls and members already present by equals. positions() always returns a new empty queue,
 * so detected positions are read from each member through getSequencers().
 */
package com.minolio.common.sequencers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CompositeSequencer implements Sequencer {

    List<Sequencer> list = new ArrayList<>();

    public CompositeSequencer() {
    }

    /**
     * Each collection in the array is flattened into the member list; a null array, collection or
     * member is skipped.
     */
    public CompositeSequencer(Collection<Sequencer>... lists) {
        addSequencer(lists);
    }

    public CompositeSequencer(Sequencer... seqs) {
        addSequencer(seqs);
    }

    public synchronized void addSequencer(Collection<Sequencer>... lists) {
        if (lists != null) {
            for (Collection<Sequencer> ls : lists) {
                if (ls != null) {
                    for (Sequencer seq : ls) {
                        if (seq != null && !this.list.contains(seq)) {
                            this.list.add(seq);
                        }
                    }
                }
            }
        }
    }

    public synchronized void addSequencer(Sequencer... seqs) {
        if (seqs != null) {
            for (Sequencer seq : seqs) {
                if (seq != null && !this.list.contains(seq)) {
                    this.list.add(seq);
                }
            }
        }
    }

    @Override
    public void check(long pos, int data) {
        for (Sequencer seq : list) {
            seq.check(pos, data);
        }
    }

    @Override
    public void check(long pos, byte[] data, int off, int len) {
        for (Sequencer seq : list) {
            seq.check(pos, data, off, len);
        }
    }

    @Override
    public void skipped(long pos, long newPos) {
        for (Sequencer seq : list) {
            seq.skipped(pos, newPos);
        }
    }

    @Override
    public Queue<long[]> positions() {
        return new LinkedList<>();
    }

    /**
     * Read-only view of the live list, so members added later show through it.
     */
    public List<Sequencer> getSequencers() {
        return Collections.unmodifiableList(list);
    }

}
