/*
 * Orders objects by ten fixed priority levels, with index 0 taken first, and each level is a FIFO
 * SimpleQueue that can also take items at its head. A shared count across levels lets
 * removeWithPriority wait on this object's monitor until add or addFront notifies it. The reset
 * methods subtract each cleared level's size to keep that count in step.
 */
package com.ixdarel.util;

import java.util.Vector;

public class PriorityQueue {

	public static final int DEFAULT_PRIORITY = 5;
	
	protected Vector<SimpleQueue> _priorityItems;
	/**
	 * Sum of all level sizes; every add, remove and reset updates it.
	 */
	protected int _count = 0;

	public PriorityQueue(int queueCapacity){
		_priorityItems = new Vector<SimpleQueue>(10);
		// Levels are fixed at ten, so valid priorities are 0 through 9; queueCapacity is only each
		// level's starting size.
		for(int i = 0; i < 10; i++){
			_priorityItems.addElement(new SimpleQueue(queueCapacity));
		}
	}
	
	public void add(Object obj){
		add(obj, DEFAULT_PRIORITY);
	}

	public void addFront(Object obj){
		addFront(obj, DEFAULT_PRIORITY);
	}

	public synchronized void add(Object obj, int priority){
		checkPriority(priority);
		
		SimpleQueue queue = _priorityItems.elementAt(priority);
		queue.add(obj);
		_count++;
		notify();
	}

	public synchronized void addFront(Object obj, int priority){
		checkPriority(priority);

		SimpleQueue queue = _priorityItems.elementAt(priority);
		queue.addFront(obj);
		_count++;
		notify();
	}

	public Object remove(){
		return removeWithPriority(false);
	}

	public Object removeNoBlock(){
		return removeWithPriorityNoBlock(false);
	}

	public synchronized Object removeWithPriority(boolean includePriority){
		// Waits once; if woken with nothing queued, the scan below returns null.
		if(_count < 1){
			try{
				wait();
			}catch(InterruptedException ex){
				throw new RuntimeException(ex);
			}
		}
		return removeWithPriorityNoBlock(includePriority);
	}

	// lower index means higher priority
	public synchronized Object removeWithPriorityNoBlock(boolean includePriority){
		int size = _priorityItems.size();
		Object item = null;
		// Scans from index 0 and stops at the first non-empty level: with items at levels 3 and 7,
		// the level 3 head is returned, wrapped as PriorityItem(item, 3) when includePriority is
		// true.
		for(int i = 0; i < size; i++){
			item = _priorityItems.elementAt(i).removeNoBlock();
			if(item != null){
				_count--;
				if(includePriority){
					item = new PriorityItem(item, i);
				}
				break;
			}
		}
		return item;
	}

	public synchronized void reset(){
		int size = _priorityItems.size();
		for(int i = 0; i < size; i++){
			_priorityItems.elementAt(i).reset();
		}
		_count = 0;
	}

	/**
	 * Clears the given level and every higher index; level 7 empties levels 7, 8 and 9.
	 */
	public synchronized void resetWorse(int level){
		checkPriority(level);

		int size = _priorityItems.size();
		for(int i = level; i < size; i++){
			SimpleQueue cur = _priorityItems.elementAt(i);
			_count -= cur.getCount();
			cur.reset();
		}
	}

	public synchronized void reset(int[] levels){
		int size = levels.length;
		for(int i = 0; i < size; i++){
			reset(levels[i]);
		}
	}

	public synchronized void reset(int level){
		checkPriority(level);

		SimpleQueue cur = _priorityItems.elementAt(level);
		_count -= cur.getCount();
		cur.reset();
	}

	public synchronized int getCount(){
		return _count;
	}

	/**
	 * Levels are not checked here, and a level listed twice is counted twice.
	 */
	public synchronized int getCount(int[] levels){
		int count = 0;
		for(int i = 0; i < levels.length; i++){
			count += _priorityItems.elementAt(levels[i]).getCount();
		}
		return count;
	}

	public void checkPriority(int priority){
		if((priority < 0) || (priority >= _priorityItems.size())){
			throw new IndexOutOfBoundsException("priority must be between 0 and " + (_priorityItems.size() - 1));
		}
	}

	public class PriorityItem {
		protected Object _item;
		protected int _priority;

		public PriorityItem(){};

		public PriorityItem(Object item, int priority){
			_item = item;
			_priority = priority;
		}

		public Object getItem(){
			return _item;
		}

		public void setItem(Object item){
			_item = item;
		}

		public int getPriority(){
			return _priority;
		}

		public void setPriority(int i){
			_priority = i;
		}
	}
}
