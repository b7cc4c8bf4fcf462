/*
 * Contract for queuing Runnable tasks at default or given priority, at back or front.
 */
package com.ixdarel.util;

public interface IAsyncExecutor {

	public void execute(Runnable r);
	
	public void execute(Runnable r, int priority);
	
	public void executeFront(Runnable r);
	
	public void executeFront(Runnable r, int priority);
	
	public void executeOnly(Runnable r, int priority);
}
