/*
 * A Runnable that subclasses can also hand an arbitrary object.
 */
package com.dorletro.standard.dorletro.passenger.tcp;

public abstract class ObjectRunnable implements Runnable {
    public abstract void setObject(Object object);
}
