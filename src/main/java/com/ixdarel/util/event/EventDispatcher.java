package com.ixdarel.util.event;

import java.util.Hashtable;
import java.util.Vector;

/**

    An EventDispatcher object maintains lists of EventListeners per event type
    and fires events to the ones registered for the given type.
*/
public class EventDispatcher {

  /**
   * Registers a listener for the given type. The type must not be null.
   */
  public void addListener(Object type, EventListener listener) {
    // The lookup-or-create runs under the table lock, so two threads adding the first listener of
    // a type share one Vector. The add itself locks only that Vector.
    Vector listeners;
    synchronized (_eventListeners) {
      listeners = (Vector) _eventListeners.get(type);
      if (listeners == null) {
        listeners = new Vector();
        _eventListeners.put(type, listeners);
      }
    }
    synchronized (listeners) {
      listeners.addElement(listener);
    }
  }

  /**
   * An unknown type or an unregistered listener does nothing. A Vector emptied this way stays in
   * the table.
   */
  public void removeListener(Object type, EventListener listener) {
    Vector listeners;
    synchronized (_eventListeners) {
      listeners = (Vector) _eventListeners.get(type);
      if (listeners == null) return;
    }
    synchronized (listeners) {
      listeners.removeElement(listener);
    }
  }

  /**
   * Informs the listeners registered for the type unless the context is private,
   * then lets the context inform its own listeners.
   */
  public void inform(Object type, SimpleEventContext context, Object obj) {
        // A null context counts as public. The listener Vector stays locked while firing, so adds
        // and removes for that type wait until every listener returns.
        if (context==null || !context.getPrivate()) {
          Vector listeners = (Vector)_eventListeners.get(type);
            if (listeners!=null) {
        synchronized (listeners) {
                Object[] current = listeners.toArray();
                int size = current.length;
                EventListener cur;
                for (int i=0; i<size; i++) {
                  cur = (EventListener) current[i];
                  fireEvent(cur, context, obj);
                }
            }
        }
        }
        // The context hears the event after the dispatcher's listeners, whether or not it is
        // private.
        if (context != null) context.inform(this, type, obj);
    }

  /**
   * Calls the listener on the current thread.
   */
  public static void fireEvent(EventListener listener, SimpleEventContext context, Object obj) {
            listener.eventFired(context, obj);
        }

  protected Hashtable _eventListeners = new Hashtable();
}
