/*
 * Runs queued Runnables one at a time on a single worker thread, taking them from a ten-level
 * PriorityQueue where lower numbers run first. Any thread may enqueue through the execute methods.
 * The loop in run waits on the queue's monitor until a task arrives or stop notifies it. Flags are
 * guarded by this object's lock and queue access by the queue's lock.
 */
package com.ixdarel.util;

public class AsyncExecutor implements IAsyncExecutor, Runnable {

	protected PriorityQueue.PriorityItem _currentTask;
	protected boolean _keepRunning = true;
	protected boolean _firstTaskExecuted = false;
	protected boolean _isProcessingTask = false;

	protected PriorityQueue _queue;
	protected Thread _executor;
	/**
	 * Applied only when start launches the thread, so setThreadPriority takes effect at the next
	 * start.
	 */
	protected int _threadPriority = Thread.NORM_PRIORITY;

	public AsyncExecutor(){
		init();
	}
	
	public void init(){
		_queue = new PriorityQueue(20);
		_executor = new Thread(this);
	}
	
	public synchronized boolean isProcessingTask(){
		return _isProcessingTask;
	}
	
	public synchronized boolean isRunning(){
		return (_executor != null &&
				_keepRunning &&
				_executor.isAlive()
				);
	}

	
	public void execute(Runnable r){
		_queue.add(r);
	}
	
	public void execute(Runnable r, int priority){
		_queue.add(r, priority);
	}
	
	public void executeFront(Runnable r){
		_queue.addFront(r);
	}
	
	public void executeFront(Runnable r, int priority){
		_queue.addFront(r, priority);
	}
	
	/**
	 * Clears only the given level before adding, so tasks at other levels stay queued.
	 */
	public void executeOnly(Runnable r, int priority){
		_queue.reset(priority);
		_queue.add(r, priority);
	}
	

	public void reset(){
		_queue.reset();
	}
	
	/**
	 * Thread.start throws IllegalThreadStateException on a thread already started, so call this
	 * only when no worker is alive.
	 */
	public void start(){
		synchronized(this){
			if(_executor == null){
				_executor = new Thread(this);
			}
			synchronized (this) {
				_keepRunning = true;
			}
			_executor.setPriority(_threadPriority);
			_executor.start();
		}
	}
	
	public void stop(){
		synchronized (this) {
			_keepRunning = false;
		}
		// wake the worker if it is blocked waiting for a task
		synchronized(_queue){
			_queue.notify();
		}
	}
	
	public void clear(){
		_queue.reset();
	}
	
	public int taskCount(){
		return _queue.getCount();
	}
	
	public void interrupt(){
		// A worker waiting for a task gets this as a RuntimeException from the queue, which run
		// prints before looping on.
		_executor.interrupt();
	}
	
	public synchronized void setThreadPriority(int p){
		_threadPriority = p;
	}
	
	public void run(){
		boolean keepRunning;
		synchronized(this){
			keepRunning = _keepRunning;
		}

		while(keepRunning){
			try{
				// The flag is read again under the queue's lock, so a stop cannot notify between
				// this read and the wait.
				synchronized(_queue){
					synchronized(this){
						if(!_keepRunning){
							break;
						}
					}
					// Waits inside the queue's monitor when it is empty; a wake-up from stop
					// yields null, and the loop then re-reads the flag.
					_currentTask = (PriorityQueue.PriorityItem)_queue.removeWithPriority(true);
				}
				if(!_firstTaskExecuted){
					readyToExecuteFirstTask();
					_firstTaskExecuted = true;
				}
				if(_currentTask != null){
					Runnable task = (Runnable)_currentTask.getItem();

					synchronized(this){
						_isProcessingTask = true;
					}
					runTask(task);
				}
				_currentTask = null;
			}catch(Throwable ex){
				// A failing task is only printed, and the worker keeps running.
				ex.printStackTrace();
			}finally{
				synchronized(this){
					_isProcessingTask = false;
					keepRunning = _keepRunning;
				}
			}
		}
		synchronized (this) {
			// Cleared so that a later start builds a new Thread, since a finished one cannot be
			// restarted.
			_executor = null;
		}
	}

	protected void runTask(Runnable r){
		r.run();
	}

	protected void readyToExecuteFirstTask(){}
}
