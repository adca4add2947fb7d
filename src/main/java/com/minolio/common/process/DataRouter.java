/*
 * Defines a pipeline that pulls items from ranked providers, which are iterators with their own
 * canHaveNext test, and hands each item to consumers chosen for that item. Each delivery, skip or
 * failure can be reported to listeners as a DataRouterEvent, which sorts itself into a type from
 * which of its fields are set. Work runs in cycles: canHaveNext and hasNext report whether more
 * data may come, and toNextCycle takes a Counters whose fields are meant to be folded into a
 * running total by Counters.update. Counters also turns its nanosecond and other time fields into
 * a millisecond figure for display.
 */
package com.minolio.common.process;

import java.util.Collection;
import java.util.Iterator;

/**
 * A data processing pipeline.
 */
public interface DataRouter<T> extends Processor {
    //----------------------------------------------------------------------------
    //  Structure and attributes
    //----------------------------------------------------------------------------

    void addProviders(DataProvider<T>... providers);

    void removeProviders(DataProvider<T>... providers);

    Collection<DataProvider<T>> getProviders();

    void addConsumers(DataConsumer<T>... consumers);

    void removeConsumers(DataConsumer<T>... consumers);

    /**
     * Takes the data item, so the consumer set may differ per item; DataConsumer.canConsume is the
     * per-item test a consumer itself offers.
     */
    Collection<DataConsumer<T>> getConsumers(Object data);

    void addDataRouterEventListener(DataRouterEventListener listener);

    void removeDataRouterEventListener(DataRouterEventListener listener);

    /**
     * The arguments match DataRouterEvent's fields, and which of data, consumer and error are
     * non-null decides the type that getType reports.
     */
    void fireDataRouterEvent(DataProvider publisher, T data, DataConsumer consumer, Throwable error);

    //----------------------------------------------------------------------------
    //  Run pipeline
    //----------------------------------------------------------------------------

    void putData(DataProvider provider, T data, Float priority, DataConsumer... consumers);

    /**
     * Batch form of putData: one provider, priority and consumer collection serve every item given
     * in the varargs.
     */
    void putData(DataProvider provider, Float priority, Collection<DataConsumer<T>> consumers, T... data);

    boolean canHaveNext();

    boolean hasNext();

    /**
     * Counters.update is the shown way to add one cycle's Counters into an accumulating instance.
     */
    void toNextCycle(Counters cnt);

    Counters getCounters();

    //----------------------------------------------------------------------------
    //  Inner classes
    //----------------------------------------------------------------------------

    public interface DataProvider<T> extends Iterator<T> {
        /**
         * Rank is an int for ordering providers; how it is compared depends on the implementing
         * router.
         */
        int getRank();

        boolean canHaveNext();
    }

    public interface DataConsumer<T> {

        boolean canConsume(T data);

        /**
         * The router and provider are passed in, so a consumer can inspect them or feed more data
         * back with putData; failure is signalled by DataRouterException.
         */
        boolean consume(DataRouter<T> router, DataProvider provider, T data) throws DataRouterException;
    }

    public interface DataRouterEventListener {
        void onDataRouterEvent(DataRouterEvent evt);
    }

    static class DataRouterEvent<T> {
        protected DataRouter router;
        protected DataProvider provider;
        protected DataConsumer consumer;
        protected T data;
        protected Throwable error;

        /**
         * Leaves router null, so toString prints router=null unless a subclass sets the protected
         * field.
         */
        public DataRouterEvent(DataProvider provider, DataConsumer consumer, T data, Throwable error) {
            this.provider = provider;
            this.consumer = consumer;
            this.data = data;
            this.error = error;
        }

        public DataRouterEvent(DataRouter router, DataProvider provider, DataConsumer consumer, T data, Throwable error) {
            this.router = router;
            this.provider = provider;
            this.consumer = consumer;
            this.data = data;
            this.error = error;
        }

        /**
         * Leaves error null, so getType yields "<info>" with no data, "Consumed" with data and
         * consumer, and "Ignored" with data only.
         */
        public DataRouterEvent(DataRouter router, DataProvider provider, DataConsumer consumer, T data) {
            this.router = router;
            this.provider = provider;
            this.consumer = consumer;
            this.data = data;
        }

        public DataRouter getRouter() {
            return router;
        }

        public DataProvider getProvider() {
            return provider;
        }

        public DataConsumer getConsumer() {
            return consumer;
        }

        public T getData() {
            return data;
        }

        public Throwable getError() {
            return error;
        }

        /**
         * Checks run in order and the first match wins; for example data "x" with consumer null
         * and error null skips the first two tests and returns "Ignored", while null data with an
         * error falls through to the final "Error".
         */
        public String getType() {
            if (getData() == null && getError() == null) {
                return "<info>";
            }
            if (getData() != null && getConsumer() != null) {
                return getError() != null ? "Consume Error" : "Consumed";
            }
            if (getData() != null && getError() == null) {
                return "Ignored";
            }
            if (getData() != null && getError() != null) {
                return "Error";
            }
            return "Error";
        }

        @Override
        public String toString() {
            return "DataRouterEvent{" + getType() + ", " +
                    "router=" + getRouter() +
                    ", provider=" + getProvider() +
                    ", consumer=" + getConsumer() +
                    ", data=" + getData() +
                    ", error=" + getError() +
                    '}';
        }
    }

    //----------------------------------------------------------------------------
    //  Inner classes
    //----------------------------------------------------------------------------

    public static class DataRouterException extends Exception {
        public DataRouterException() {
        }

        public DataRouterException(String message) {
            super(message);
        }

        public DataRouterException(String message, Throwable cause) {
            super(message, cause);
        }

        public DataRouterException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Mutable public tallies with no synchronization; one instance typically describes a single
     * cycle and another accumulates many through update.
     */
    public static class Counters {
        public int cycles;
        public int counterUpdates;
        public int publishers;
        public int consumers;
        public int processedEvents;
        public int consumed;
        public int dropped;
        public int failed;
        public int failures;
        public int transferredLocalQueue;

        /**
         * Processing time in millis (if provided by data router)
         */
        public long processingTime;
        /**
         * Processing time in nanos (if provided by data router)
         */
        public long processingTimeHP;
        /**
         * Minimal cycle processing time in nanos (if provided by data router)
         */
        public long processingTimeHPMin;
        /**
         * Maximal cycle processing time in nanos (if provided by data router)
         */
        public long processingTimeHPMax;
        /**
         * Processing time in whatever unit (if provided by data router)
         */
        public double processingTimeD;

        /**
         * Resetting processingTimeHPMin to zero matters because update treats zero as unset and
         * takes the next positive sample as the new minimum.
         */
        public void clear() {
            cycles = 0;
            counterUpdates = 0;
            publishers = 0;
            consumers = 0;
            processedEvents = 0;
            consumed = 0;
            dropped = 0;
            failed = 0;
            failures = 0;
            transferredLocalQueue = 0;
            processingTime = 0;
            processingTimeHP = 0;
            processingTimeHPMin = 0;
            processingTimeHPMax = 0;
            processingTimeD = 0;
        }

        /**
         * publishers keeps the largest value seen and the event counters are summed, but consumers
         * is never touched and cycles rises by one per call regardless of cnt.cycles. Example:
         * totals of 3 publishers and 10 consumed, updated with 5 and 4, give 5 and 14, with cycles
         * up by one.
         */
        public void update(Counters cnt) {
            publishers = Math.max(publishers, cnt.publishers);
            processedEvents += cnt.processedEvents;
            consumed += cnt.consumed;
            dropped += cnt.dropped;
            failed += cnt.failed;
            failures += cnt.failures;
            transferredLocalQueue += cnt.transferredLocalQueue;
            cycles++;
            counterUpdates++;

            processingTime += cnt.processingTime;
            // A zero or negative HP sample is left out of min and max, but is still added to
            // processingTimeHP below.
            if (cnt.processingTimeHP > 0) {
                // initialize processingTimeHPMin if its zero
                if (processingTimeHPMin == 0) {
                    processingTimeHPMin = cnt.processingTimeHP;
                } else {
                    processingTimeHPMin = Math.min(processingTimeHPMin, cnt.processingTimeHP);
                }
                processingTimeHPMax = Math.max(processingTimeHPMax, cnt.processingTimeHP);
            }
            processingTimeHP += cnt.processingTimeHP;
            processingTimeD += cnt.processingTimeD;
        }

        /**
         * Converts the nanosecond total to millis and adds processingTimeD; for example D = 1.0
         * and HP = 2,500,000 give 3.5.
         */
        public Float getProcessingTime2() {
            return (float) (processingTimeD + (double) processingTimeHP / 1000000);
        }

        @Override
        public String toString() {
            // The avg figure divides float by int cycles, so with cycles at zero it prints
            // Infinity or NaN; min and max are shown as nanos over one million.
            return "Counters{\n" +
                            "  cycles/updates=" + cycles + "/" + counterUpdates + "\n" +
                            "  publishers=" + publishers + "\n" +
                            "  consumers=" + consumers + "\n" +
                            "  events/consumed/dropped/failed=" + (processedEvents) + "/" + consumed + "/" + dropped + "/" + failed + "\n"
                            + "  failures=" + failures + "\n"
                            + "  transferredLocalQueue=" + transferredLocalQueue + "\n"
                            + "  processingTime=" + processingTime + "ms" + "\n" +
                            "  processingTimeHP min/avg/max=" + ((float) processingTimeHPMin / 1000000) + " / " + (getProcessingTime2() / cycles) + " / " + ((float) processingTimeHPMax / 1000000) + "\n" +
                            "  processingTime2/D/HP=" + getProcessingTime2() + "/" + processingTimeD + "/" + processingTimeHP + "\n" +
                            "}";
        }
    }
}
