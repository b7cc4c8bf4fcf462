/*
 * Holds a KeyEventContext built by EventUtil from optional type-to-listener pairs, so a subclass
 * can hand that context to dispatchers and register more listeners on it.
 */
package com.ixdarel.util.event;

import java.util.Hashtable;

/**
    A convenience class manages a KeyEventContext object.
*/
public abstract class ContextEventListener
  implements EventListener
{
  public ContextEventListener() {
    // Casting null selects the Hashtable overload of init, giving a public context with no
    // listeners.
    init((Hashtable) null, false, true);
  }

  public ContextEventListener(Hashtable listeners) {
    init(listeners, false, true);
  }
  public ContextEventListener(Object[] listeners) {
    init(listeners, false, true);
  }
  public ContextEventListener(boolean isPrivate, boolean useGui) {
    init((Hashtable) null, isPrivate, useGui);
  }

  public void init(Object[] otherListeners, boolean isPrivate, boolean useGui) {
    // Each init call replaces the context, so listeners added before it are dropped.
    _context = EventUtil.buildEventContext(otherListeners, isPrivate, useGui);
  }
  public void init(Hashtable otherListeners, boolean isPrivate, boolean useGui) {
    _context = EventUtil.buildEventContext(otherListeners, isPrivate, useGui);
  }

  public KeyEventContext getContext() {
    return _context;
  }

  public void addOtherListener(Object type, EventListener e) {
    _context.addOtherListener(type, e);
  }

    public KeyEventContext _context;
}
