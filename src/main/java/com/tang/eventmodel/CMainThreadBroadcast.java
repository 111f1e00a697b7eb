/*
 * Delivers named events, with zero, one or two parameters, to abstract onEvent callbacks on the
 * main thread. Each broadcast method checks whether the caller is already on the main looper: if
 * so onEvent runs inline before the method returns, otherwise a Runnable capturing the arguments
 * is posted to a Handler bound to the main looper. The Delayed variants, and the two-parameter
 * overload taking a delay, use postDelayed whenever the delay is positive, even from the main
 * thread. Subclasses supply the four onEvent overloads and decide what an event means.
 */
package com.tang.eventmodel;

import android.os.Handler;
import android.os.Looper;

public abstract class CMainThreadBroadcast
{
	/**
	 * Bound to the main looper at construction, so posted events run on the main thread whichever
	 * thread builds this object.
	 */
	protected Handler m_clHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns true whenever m_clHandler is set, which says only that the event was run or queued,
	 * not that any receiver of it succeeded.
	 */
	public boolean broadcastEvent(
			final String clEventName)
	{
		final String _clEventName = clEventName;
		boolean lbRetCode = false;
		if (null != m_clHandler)
		{
			// On the main thread onEvent finishes before broadcastEvent returns; from other
			// threads it runs later, when the main thread reaches the posted message, so the
			// caller cannot rely on it having run.
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				onEvent(_clEventName);
			} else
			{
				m_clHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						onEvent(_clEventName);
					}
				});
			}
			lbRetCode = true;
		}
		return lbRetCode;
	}

	public boolean broadcastEvent(
			final String clEventName,
			final Object clParam)
	{
		final String _clEventName = clEventName;
		final Object _clParam = clParam;

		boolean lbRetCode = false;
		if (null != m_clHandler)
		{
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				onEvent(_clEventName, _clParam);
			} else
			{
				m_clHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						onEvent(_clEventName, _clParam);
					}
				});
			}

			lbRetCode = true;
		}
		return lbRetCode;
	}


	/**
	 * Passes the Class along so subclasses can match typed or primitive parameters, e.g. int.class
	 * with a boxed value.
	 */
	public <ParamType> boolean broadcastEvent(
			final String clEventName,
			final ParamType objParam,
			final Class<ParamType> clazzParam)
	{
		final String _clEventName = clEventName;
		final ParamType _objParam = objParam;
		final Class<ParamType> _clazzParam = clazzParam;

		boolean lbRetCode2 = false;
		if (null != m_clHandler)
		{
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				onEvent(_clEventName, _objParam, _clazzParam);
			} else
			{
				m_clHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						onEvent(_clEventName, _objParam, _clazzParam);
					}
				});
			}

			lbRetCode2 = true;
		}
		return lbRetCode2;
	}

	public <Param1Type, Param2Type> boolean broadcastEvent(
			final String clEventName,
			final Param1Type objParam1,
			final Class<Param1Type> clazzParam1,
			final Param2Type objParam2,
			final Class<Param2Type> clazzParam2)
	{
		final String _clEventName = clEventName;
		final Param1Type _objParam1 = objParam1;
		final Class<Param1Type> _clazzParam1 = clazzParam1;
		final Param2Type _objParam2 = objParam2;
		final Class<Param2Type> _clazzParam2 = clazzParam2;

		boolean lbRetCode = false;
		if (null != m_clHandler)
		{
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				onEvent(_clEventName, _objParam1, _clazzParam1, _objParam2, _clazzParam2);
			} else
			{
				m_clHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						onEvent(_clEventName, _objParam1, _clazzParam1, _objParam2, _clazzParam2);
					}
				});
			}
			lbRetCode = true;
		}
		return lbRetCode;
	}

	/**
	 * Delay in milliseconds: zero or negative behaves exactly like the undelayed overload, while a
	 * positive value always goes through postDelayed.
	 */
	public <Param1Type, Param2Type> boolean broadcastEvent(
			final String clEventName,
			final Param1Type objParam1,
			final Class<Param1Type> clazzParam1,
			final Param2Type objParam2,
			final Class<Param2Type> clazzParam2,
			final long clMsDelay)
	{

		final String _clEventName = clEventName;
		final Param1Type _objParam1 = objParam1;
		final Class<Param1Type> _clazzParam1 = clazzParam1;
		final Param2Type _objParam2 = objParam2;
		final Class<Param2Type> _clazzParam2 = clazzParam2;


		boolean lbRetCode = false;
		if (null != m_clHandler)
		{
			if (clMsDelay <= 0)
			{
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					onEvent(_clEventName, _objParam1, _clazzParam1, _objParam2, _clazzParam2);
				} else
				{
					m_clHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							onEvent(_clEventName, _objParam1, _clazzParam1, _objParam2, _clazzParam2);
						}
					});
				}
			} else
			{
				// Even on the main thread a positive delay defers onEvent, e.g. 500 queues it to
				// run about 500 ms later while this call returns true at once.
				m_clHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						onEvent(_clEventName, _objParam1, _clazzParam1, _objParam2, _clazzParam2);
					}
				}, clMsDelay);
			}
			lbRetCode = true;
		}
		return lbRetCode;
	}

	/**
	 * Delayed form of the no-parameter broadcast; for example clMsDelay 0 called on the main
	 * thread runs onEvent before returning, while 200 queues it.
	 */
	public boolean broadcastEventDelayed(
			final String clEventName,
			final long clMsDelay)
	{
		final String _clEventName = clEventName;

		boolean lbRetCode = false;
		if (null != m_clHandler)
		{
			if (clMsDelay <= 0)
			{
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					onEvent(_clEventName);
				} else
				{
					m_clHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							onEvent(_clEventName);
						}
					});
				}
			} else
			{
				m_clHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						onEvent(_clEventName);
					}
				}, clMsDelay);
			}
			lbRetCode = true;
		}
		return lbRetCode;
	}

	/**
	 * Same delay rules with one Object parameter.
	 */
	public boolean broadcastEventDelayed(
			final String clEventName,
			final Object clParam,
			final long clMsDelay)
	{
		final String _clEventName = clEventName;
		final Object _clParam = clParam;

		boolean lbRetCode = false;
		if (null != m_clHandler)
		{
			if (clMsDelay <= 0)
			{
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					onEvent(_clEventName, _clParam);
				} else
				{
					m_clHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							onEvent(_clEventName, _clParam);
						}
					});
				}
			} else
			{
				m_clHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						onEvent(_clEventName, _clParam);
					}
				}, clMsDelay);
			}

			lbRetCode = true;
		}
		return lbRetCode;
	}

	/**
	 * Same delay rules with one typed parameter and its Class.
	 */
	public <ParamType> boolean broadcastEventDelayed(
			final String clEventName,
			final ParamType objParam,
			final Class<ParamType> clazzParam,
			final long clMsDelay)
	{

		final String _clEventName = clEventName;
		final ParamType _objParam = objParam;
		final Class<ParamType> _clazzParam = clazzParam;

		boolean lbRetCode2 = false;
		if (null != m_clHandler)
		{
			if (clMsDelay <= 0)
			{
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					onEvent(_clEventName, _objParam, _clazzParam);
				} else
				{
					m_clHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							onEvent(_clEventName, _objParam, _clazzParam);
						}
					});
				}
			} else
			{
				m_clHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						onEvent(_clEventName, _objParam, _clazzParam);
					}
				}, clMsDelay);
			}
			lbRetCode2 = true;
		}
		return lbRetCode2;
	}

	/**
	 * When reached through a broadcast method these run on the main thread; a subclass calling one
	 * directly runs it on its own thread.
	 */
	protected abstract void onEvent(String clEventName);

	protected abstract void onEvent(String clEventName, Object objParam);

	protected abstract <ParamType> void onEvent(String clEventName, ParamType objParam, Class<ParamType> clazzParam);

	protected abstract <Param1Type, Param2Type> void onEvent(String clEventName,
			Param1Type objParam1,
			Class<Param1Type> clazzParam1,
			Param2Type objParam2,
			Class<Param2Type> clazzParam2);
}
