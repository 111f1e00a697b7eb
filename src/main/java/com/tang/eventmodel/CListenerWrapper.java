/*
 * Keeps a concurrent set of listeners and delivers an event to each by looking up, through
 * reflection, a method with the event's name on the listener's runtime class and invoking it. The
 * four traverseListeners overloads differ only in how parameter types are chosen for the lookup:
 * none, the argument's runtime class, or classes given by the caller. Every lookup or invocation
 * failure, including an exception thrown by the listener, is caught and logged per listener, so
 * the remaining listeners still receive the event. Subclasses such as the headset model register
 * listeners here and feed event names in through a broadcaster.
 */
package com.tang.eventmodel;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IListerner needs no particular methods, since dispatch finds handlers by name at run time.
 */
public abstract class CListenerWrapper<IListerner>
{
    private final static String TAG = "CListenerWrapper";

    /**
     * Each listener maps to itself, so the map acts as a concurrent set keyed by equals and
     * hashCode; iteration order is not registration order, and listeners may be added or removed
     * during a traversal without a ConcurrentModificationException.
     */
    protected ConcurrentHashMap<IListerner, IListerner> m_clListenerMap = new ConcurrentHashMap<IListerner, IListerner>();

    public boolean hasListener()
    {
        return (m_clListenerMap.size() == 0 ? false : true);
    }

    public void registerListener( IListerner listener )
    {
        // ConcurrentHashMap rejects null keys, so a null listener is ignored rather than throwing;
        // registering an equal listener twice keeps one entry and one delivery.
        if ( null != listener )
        {
            m_clListenerMap.put(listener, listener);
        }
    }

    public void unRegisterListener( IListerner listener )
    {
        // Removal matches by equals; an unknown or null listener is a no-op.
        if ( null != listener && m_clListenerMap.containsKey(listener) )
        {
            m_clListenerMap.remove(listener);
        }
    }

    /**
     * Calls the no-argument method methodName on each listener. getDeclaredMethod sees only
     * methods declared on the listener's own class, not inherited ones, so a listener that
     * inherits the handler from a superclass logs NoSuchMethodException and is skipped.
     */
    public void traverseListeners( String methodName )
    {
        Iterator<Entry<IListerner, IListerner>> iter = m_clListenerMap.entrySet().iterator();
        while ( iter.hasNext() )
        {
            Entry<IListerner, IListerner> entry = iter.next();
            IListerner val = entry.getValue();
            if ( null != val )
            {
                try {
                    Method method = val.getClass().getDeclaredMethod( methodName );
                    if ( null != method )
                    {
                        // Invoking a non-public method without setAccessible fails with
                        // IllegalAccessException, which is logged below.
                        method.invoke( val);
                    }
                } catch (NoSuchMethodException e) {
                    Log.e( TAG, "traverseListeners(NoParam) exception : MethodName = " + methodName + " NoSuchMethodException = " + e.getMessage() );
                } catch (IllegalAccessException e) {
                    Log.e( TAG, "traverseListeners(NoParam) exception : MethodName = " + methodName + " IllegalAccessException = " + e.getMessage() );
                } catch (InvocationTargetException e) {
                    // InvocationTargetException wraps what the listener itself threw; catching it
                    // keeps a throwing listener from stopping delivery to the rest.
                    Log.e( TAG, "traverseListeners(NoParam) exception : MethodName = " + methodName + " targetException = " + e.getTargetException().getMessage() );
                } catch (Exception e) {
                    Log.e( TAG, "traverseListeners(NoParam) exception : MethodName = " + methodName + " Exception = " + e.getMessage() );
                }
            }
        }
    }

    /**
     * Looks the method up by the argument's exact runtime class. For example, passing 5 autoboxes
     * to Integer, so onX(Integer) is found but onX(int) or onX(Object) is not, and
     * NoSuchMethodException is logged.
     */
    public void traverseListeners( String methodName, Object param )
    {
        Iterator<Entry<IListerner, IListerner>> iter = m_clListenerMap.entrySet().iterator();
        while ( iter.hasNext() )
        {
            Entry<IListerner, IListerner> entry = iter.next();
            IListerner val = entry.getValue();
            if ( null != val )
            {
                try {
                    if ( null != param )
                    {
                        Method method = val.getClass().getDeclaredMethod( methodName, param.getClass() );
                        if ( null != method )
                        {
                            method.invoke( val, param);
                        }
                    }
                    else
                    {
                        // A null argument has no class to look up by, so this is logged once per
                        // listener and nothing is invoked.
                        Log.e( TAG, "traverseListeners(Object) Error : MethodName = " + methodName + " Param is null");
                    }
                } catch (NoSuchMethodException e) {
                    Log.e( TAG, "traverseListeners(Object) exception : MethodName = " + methodName + " NoSuchMethodException = " + e.getMessage() );
                } catch (IllegalAccessException e) {
                    Log.e( TAG, "traverseListeners(Object) exception : MethodName = " + methodName + " IllegalAccessException = " + e.getMessage() );
                } catch (InvocationTargetException e) {
                    Log.e( TAG, "traverseListeners(Object) exception : MethodName = " + methodName + " targetException = " + e.getTargetException().getMessage() );
                } catch (Exception e) {
                    Log.e( TAG, "traverseListeners(Object) exception : MethodName = " + methodName + " ParamClass = " + param.getClass().getName() + " Exception = " + e.getMessage() );
                }
            }
        }
    }

    /**
     * Uses the caller's Class for the lookup, which lets primitive or supertype parameters match:
     * traverseListeners("onX", 5, int.class) finds onX(int), and invoke unboxes 5 for it. A null
     * param is passed on to invoke here, which throws IllegalArgumentException for a primitive
     * parameter, logged by the last catch.
     */
    public <ParamType> void traverseListeners( String methodName, ParamType param, Class<ParamType> clazz )
    {
        Iterator<Entry<IListerner, IListerner>> iter = m_clListenerMap.entrySet().iterator();
        while ( iter.hasNext() )
        {
            Entry<IListerner, IListerner> entry = iter.next();

            IListerner val = entry.getValue();

            if ( null != val )
            {
                try
                {
                    Method method =    val.getClass().getDeclaredMethod( methodName, clazz );
                    if ( method != null ){
                        method.invoke( val, param );
                    }
                }
                catch (NoSuchMethodException e) {
                    Log.e( TAG, "traverseListeners(ParamType) exception : MethodName = " + methodName + " NoSuchMethodException = " + e.getMessage() );
                } catch (IllegalAccessException e) {
                    Log.e( TAG, "traverseListeners(ParamType) exception : MethodName = " + methodName + " IllegalAccessException = " + e.getMessage() );
                } catch (InvocationTargetException e) {
                    Log.e( TAG, "traverseListeners(ParamType) exception : MethodName = " + methodName + " targetException = " + e.getTargetException().getMessage() );
                } catch (Exception e) {
                    // The general catch also takes runtime errors from invoke, such as
                    // IllegalArgumentException for a mismatched argument.
                    Log.e( TAG, "traverseListeners(ParamType) exception : MethodName = " + methodName + " ParamClass = " + clazz.getName() + " class = " + val + " Exception = " + e.getMessage() );
                }
            }
        }
    }

    /**
     * Works like the single-class overload, with the method matched on both classes in order;
     * clazz1 and clazz2 must equal the declared parameter types exactly.
     */
    public <Param1Type, Param2Type>  void traverseListeners( String methodName, Param1Type param1, Class<Param1Type> clazz1,
            Param2Type param2, Class<Param2Type> clazz2 )
    {
        Iterator<Entry<IListerner, IListerner>> iter = m_clListenerMap.entrySet().iterator();
        while ( iter.hasNext() )
        {
            Entry<IListerner, IListerner> entry = iter.next();

            IListerner val = entry.getValue();

            if ( null != val )
            {
                try
                {
                    Method method =    val.getClass().getDeclaredMethod( methodName, clazz1, clazz2 );
                    if ( method != null ){
                        method.invoke( val, param1, param2 );
                    }
                }
                catch (NoSuchMethodException e) {
                    Log.e( TAG, "traverseListeners(Param1Type, Param2Type) exception : MethodName = " + methodName + " NoSuchMethodException = " + e.getMessage() );
                } catch (IllegalAccessException e) {
                    Log.e( TAG, "traverseListeners(Param1Type, Param2Type) exception : MethodName = " + methodName + " IllegalAccessException = " + e.getMessage() );
                } catch (InvocationTargetException e) {
                    Log.e( TAG, "traverseListeners(Param1Type, Param2Type) exception : MethodName = " + methodName + " targetException = " + e.getTargetException().getMessage() );
                } catch (Exception e) {
                    Log.e( TAG, "traverseListeners(Param1Type, Param2Type) exception : MethodName = " + methodName + " Exception = " + e.getMessage() );
                }
            }
        }
    }

    /**
     * Drops every listener; later traversals call nothing and hasListener returns false.
     */
    public void unRegisterAllListener()
    {
        m_clListenerMap.clear();
    }
}
