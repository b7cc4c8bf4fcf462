/*
 * Unchecked exception that keeps an optional cause in its own field rather than the superclass's;
 * getCause returns that field and hasCause tests it for null.
 */
package com.ixdarel.util;

public class BaseRuntimeException extends RuntimeException {

	protected Throwable _cause=null;

	public BaseRuntimeException(){
		super();
	}; 
	public BaseRuntimeException( String s){
		super(s);
	};
	public BaseRuntimeException( String s, Throwable ex){
		super(s);
		_cause = ex;
	};
	public BaseRuntimeException( Throwable ex){
		super();
		_cause = ex;
	};
	
	public Throwable getCause(){
		return _cause;
	};
	
	public boolean hasCause(){
		return _cause != null;
	};
}
