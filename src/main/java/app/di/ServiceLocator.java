/*
 * Singleton holding a volatile static EventDatabase slot, so a value written on one thread is seen
 * by the others.
 */
package app.di;

import app.cache.EventDatabase;

public final class ServiceLocator {
 public static final ServiceLocator INSTANCE = new ServiceLocator();
 public static volatile EventDatabase provider;

}
