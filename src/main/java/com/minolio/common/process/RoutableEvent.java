/*
 * Routable item carrying a timestamp, data, its publishing provider, a source event and a settable
 * consumer.
 */
package com.minolio.common.process;

public interface RoutableEvent<T> {

    long timestamp();

    DataRouter.DataProvider<RoutableEvent<T>> getPublisher();

    RoutableEvent<T> getSourceEvent();

    DataRouter.DataConsumer<RoutableEvent<T>> getConsumer();

    void setConsumer(DataRouter.DataConsumer<RoutableEvent<T>> consumer);

    T getData();
}
