package com.ixdarel.util.event;

/**
    Any class wanting to react on events should realize the EventListener
    interface.

    The events will be sent to such listeners by an EventDispatcher
    or a context, together with the context of the event.
*/
public interface EventListener {

  /**
   * context is null when a dispatcher is informed without one.
   */
  public void eventFired(SimpleEventContext context, Object param);

}
