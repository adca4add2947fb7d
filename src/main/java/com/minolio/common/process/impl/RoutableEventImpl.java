/*
 * Carries one data value through the router together with the time it was created, the provider
 * that published it and, optionally, the event it was derived from. Only the consumer can change
 * after construction, through setConsumer.
 */
package com.minolio.common.process.impl;

import com.minolio.common.process.DataRouter;
import com.minolio.common.process.RoutableEvent;

public class RoutableEventImpl<T> implements RoutableEvent<T> {
    /**
     * Set when the instance is created, not when it is routed or consumed.
     */
    long timestamp = System.currentTimeMillis();
    DataRouter.DataProvider<RoutableEvent<T>> publisher;
    RoutableEvent<T> sourceEvent;
    DataRouter.DataConsumer<RoutableEvent<T>> consumer;
    T data;

    public RoutableEventImpl(DataRouter.DataProvider<RoutableEvent<T>> publisher, T data) {
        this.publisher = publisher;
        this.data = data;
    }

    /**
     * Links a derived event to the event it came from; the other two constructors leave
     * sourceEvent null.
     */
    public RoutableEventImpl(RoutableEvent sourceEvent, DataRouter.DataProvider<RoutableEvent<T>> publisher, T data) {
        this.publisher = publisher;
        this.data = data;
        this.sourceEvent = sourceEvent;
    }

    /**
     * Leaves both publisher and sourceEvent null.
     */
    public RoutableEventImpl(T data) {
        this.data = data;
    }

    @Override
    public long timestamp() {
        return timestamp;
    }

    @Override
    public DataRouter.DataProvider<RoutableEvent<T>> getPublisher() {
        return publisher;
    }

    @Override
    public RoutableEvent getSourceEvent() {
        return sourceEvent;
    }

    @Override
    public DataRouter.DataConsumer<RoutableEvent<T>> getConsumer() {
        return consumer;
    }

    @Override
    public void setConsumer(DataRouter.DataConsumer<RoutableEvent<T>> consumer) {
        this.consumer = consumer;
    }

    @Override
    public T getData() {
        return data;
    }
}
