package com.ixdarel.util.event;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A context that keeps EventListeners categorized by a key.
 * <p>
 * Each listener is registered under a key (type); when the context is informed
 * about an event of a given type, only the listeners registered under that key
 * are fired, with this context passed along.
 */
public class KeyEventContext extends SimpleEventContext {

  public void setOtherListeners(Hashtable v) {
    _otherListeners = v;
  }
  public Hashtable getOtherListeners() {
    return _otherListeners;
  }

  /**
   * The table and each per-type Vector are created on first use. The same listener added twice
   * under one type fires twice. Unlike EventDispatcher, this takes no locks.
   */
  public void addOtherListener(Object type, EventListener e){
    if (_otherListeners==null) {
      _otherListeners = new Hashtable();
    }
    Vector v = (Vector) _otherListeners.get(type);
    if (v == null) {
      v = new Vector();
      _otherListeners.put(type, v);
    }
    v.addElement(e);
  }

  /**
   * Returns null both before any registration and for an unknown type, never an empty Vector.
   */
  public Vector getListeners(Object type) {
    return _otherListeners==null ? null : (Vector) _otherListeners.get(type);
  }

  /**
   * Only listeners under this type fire. An unknown type or an empty context does nothing.
   */
  public void inform(Object type, Object obj) {
    if (_otherListeners != null) {
      Vector listeners = (Vector) _otherListeners.get(type);
      if (listeners != null) {
      int size = listeners.size();
      EventListener cur;
      for (int i=0; i<size; i++) {
        cur = (EventListener) listeners.elementAt(i);
        EventDispatcher.fireEvent(cur, this, obj);
      }
      }
    }
  }

  /**
   * Behaves like inform(type, obj); the dispatcher argument is not used.
   */
  public void inform(EventDispatcher dispatcher, Object type, Object obj) {
    if (_otherListeners != null) {
      Vector listeners = (Vector) _otherListeners.get(type);
      if (listeners != null) {
        int size = listeners.size();
        EventListener cur;
        for (int i=0; i<size; i++) {
          cur = (EventListener) listeners.elementAt(i);
          EventDispatcher.fireEvent(cur, this, obj);
        }
      }
    }
  }

  protected Hashtable _otherListeners = null;
}
