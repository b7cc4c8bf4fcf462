package com.ixdarel.util.event;

/**

    If respect of events is desired, pass this context into
    functions.

*/
public abstract class SimpleEventContext {

    /**
     * If true, the listeners registered at an EventDispatcher are not informed;
     * only the context itself is informed.
     * false (default): the event is broadcast.
     */
    public void            setPrivate(boolean b) { _isPrivate = b; }
    public boolean         getPrivate() { return _isPrivate; }

    /**
     * Fires this context's own listeners for type.
     */
    abstract public void inform(Object type, Object obj);
    /**
     * EventDispatcher.inform calls this after its own listeners, private or not.
     */
    abstract public void inform(EventDispatcher dispatcher, Object type, Object obj);

    protected boolean _isPrivate  = false;

    protected boolean _useGuiThread = false;

}
