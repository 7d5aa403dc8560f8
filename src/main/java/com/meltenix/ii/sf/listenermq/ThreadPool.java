/*
 * Object pool whose elements are plain Object tokens, so it only limits how many requests hold a
 * slot at once; borrowing and returning map to checkOut and checkIn, every token is valid and
 * expiry does nothing.
 */
package com.meltenix.ii.sf.listenermq;

import com.meltenix.ii.sf.comunicaciones.ObjectPool;

public class ThreadPool extends ObjectPool {

	protected ThreadPool()

	{
		super();

	}

	protected ThreadPool(int minSize, int maxSize, int maxIdleTime, int maxUsageTime)

	{
		super(minSize, maxSize, maxIdleTime, maxUsageTime);

	}

	public Object borrowConnection() throws Exception

	{

		return super.checkOut();

	}

	public Object borrowConnection(long timeOut) throws Exception

	{

		return super.checkOut(timeOut);

	}

	protected Object create() throws Exception {
		return new Object();
	}

	protected void expire(Object o) {
	}

	public void returnConnection(Object connection) throws Exception

	{

		super.checkIn(connection);

	}

	protected boolean validate(Object o)

	{

		return true;

	}

}
