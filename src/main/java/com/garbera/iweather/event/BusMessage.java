/*
 * Pairs an event name with an untyped payload for posting on the event bus.
 */
package com.garbera.iweather.event;

/**
 * EventBus message: tag names the event and value carries its data.
 */
public class BusMessage {
    public String tag;
    public Object value;
}
