/*
 * Circular-buffer FIFO queue in which items sit at indexes _front through _front+_count-1,
 * wrapping modulo the array length. The buffer doubles when it is full. add appends at the back
 * and addFront pushes before the head. remove waits on this object's monitor until an add notifies
 * it.
 */
package com.ixdarel.util;

public class SimpleQueue {

	protected Object[] _items;
	protected int _front;
	private int _initialCapacity;
	protected int _count;
	
	public SimpleQueue(int capacity){
		_initialCapacity = capacity;
		_items = new Object[capacity];
		_front = 0;
		_count = 0;
	}
	
	public synchronized Object itemAt(int position){
		return _items[posToIdx(position)];
	}
	
	public synchronized void add(Object obj){
		if(_count == _items.length){
			grow(_items.length * 2);
		}
		// The back slot wraps: length 4, front 3 and count 2 give index 1.
		int back = (_front + _count) % _items.length;
		_items[back] = obj;
		_count++;
		notify();
	}
	
	public synchronized void addFront(Object obj){
		if( _count == _items.length){
			grow(_items.length * 2);
		}
		// Steps the head back one slot with wraparound; front 0 in a length-4 array becomes 3.
		_front--;
		if(_front < 0){
			_front += _items.length;
		}
		_items[_front] = obj;
		_count++;
		notify();
	}
	
	public synchronized Object remove(){
		if(_count == 0){
			try{
				wait();
			}catch(java.lang.InterruptedException ex){
				throw new RuntimeException(ex);
			}
			if(_count == 0){
				return null;
			}
		}
		return removeNoBlock();
	}
	
	public synchronized Object removeNoBlock(){
		Object item = null;
		if(_count != 0){
			item = _items[_front];
			_items[_front] = null;
			_front = (_front +1 ) % _items.length;
			_count--;
		}
		return item;
	}
	
	public void reset(){
		// Drops any grown buffer and returns to the constructor's capacity.
		_items = new Object[_initialCapacity];
		_front = 0;
		_count = 0;
	}
	
	// copies the circular contents into a new array starting at index 0
	public void grow(int newCapacity){
		Object[] oldItems = _items;
		_items = new Object[newCapacity];
		// Unrolls the ring in order: front 3, length 4 and count 4 copy old slots 3, 0, 1 and 2
		// into new slots 0 to 3.
		for(int oldIdx =0, newIdx=0; oldIdx <_count; oldIdx++){
			_items[newIdx++] = oldItems[(_front + oldIdx) % oldItems.length];
		}
		_front = 0;
	}
	
	public int getCapacity(){
		return _items.length;
	}
	
	public synchronized int getCount(){
		return _count;
	}
	
	public synchronized int size(){
		return _count;
	}
	
	public int posToIdx(int position){
		if(position >= _count || position < 0){
			throw new ArrayIndexOutOfBoundsException("position " + position + " must be between 0 and count " + _count + ".");
		}
		return (_front + position) % _items.length;
	}
	
	public int idxToPos(int idx){
		if(idx < 0 || idx >= _items.length){
			throw new ArrayIndexOutOfBoundsException("idx " + idx + " must be between 0 and " + _items.length);
		}
		// Inverse of posToIdx: length 8, front 6 and idx 1 give 1+8-6 = 3.
		int pos = ((idx < _front) ? idx + _items.length : idx) - _front;
		return pos;
	}
}
