package com.ixdarel.util.event;

import java.util.Vector;

/**

    A context that informs a list of other listeners regardless of the event type.

*/

public class EventContext extends SimpleEventContext {

  public EventContext() {
  }
  
  public EventContext(EventListener listener, boolean newIsPrivate, boolean useGui) {
    if (listener != null)
      addOtherListener(listener);
  }
  
  public void setOtherListeners(Vector v) {
    _otherListeners = v;
  }
  public Vector getOtherListeners() {
    return _otherListeners;
  }

  /**
   * The list is created on first use, so getOtherListeners returns null until a listener is added
   * or a list is set. Adding the same listener twice makes it fire twice.
   */
  public void addOtherListener(EventListener e){
    if (_otherListeners==null) {
      _otherListeners = new Vector();
    }
    _otherListeners.addElement(e);
  }
  
  /**
   * Overrides SimpleEventContext.inform(Object type, Object obj) by
   * informing _otherListeners.
   */
  public void inform(Object type, Object obj) {
    // The type is ignored: every listener gets every event, with this context passed along. Size
    // is read once, so listeners added while firing are not reached in this pass.
    if (_otherListeners != null) {
      int size = _otherListeners.size();
      EventListener cur;
      for (int i=0; i<size; i++) {
        cur = (EventListener) _otherListeners.elementAt(i);
        EventDispatcher.fireEvent(cur, this, obj);
      }
    }
  }

  /**
   * Overrides SimpleEventContext.inform(EventDispatcher, Object type, Object obj)
   * by informing _otherListeners.
   */
  public void inform(EventDispatcher dispatcher, Object type, Object o) {
    // Same as the two-argument form; the dispatcher argument is not used.
    if (_otherListeners != null) {
      int size = _otherListeners.size();
      EventListener cur;
      for (int i=0; i<size; i++) {
        cur = (EventListener) _otherListeners.elementAt(i);
        EventDispatcher.fireEvent(cur, this, o);
      }
    }
  }


  protected Vector _otherListeners = null;
}
