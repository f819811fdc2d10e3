/*
 * Loads classes by name and decides, by reflection over a task's class hierarchy, whether a task
 * class holds per-instance mutable state.
 */
package jex.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.task.AbstractBCS;
import jex.task.AbstractCCS;
import jex.task.AbstractTask;

public class JexSystemClassManager {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexSystemClassManager.class);
	
	/**
	 * Uses the current thread's context class loader.
	 */
	public static Class<?> getClass(String className) throws Exception {
		return getClass(className, Thread.currentThread().getContextClassLoader());
	}
	
	/**
	 * Any failure from the given loader, errors included, is swallowed and logged only in debug
	 * mode; Class.forName is then tried and its exception propagates. A null loader goes straight
	 * to Class.forName.
	 */
	public static Class<?> getClass(String className, ClassLoader loader) throws Exception {
		try {
			if (loader != null) {
				return loader.loadClass(className);
			}
		} catch (Throwable e) {
			if (LOG.isDebug()) {
				LOG.error(e);
			}
		}
		return Class.forName(className);
	}
	
	// A task can be cached only if no class in its task hierarchy declares a mutable instance field.
	public static boolean isCashingTask(Class<?> task) {
		// Classes outside the three task bases return false at once. The walk climbs superclasses,
		// checks the bases' own fields too, and stops at the first class outside them, such as
		// Object. E.g. a task declaring private int count gives false; one with only static or
		// final fields gives true.
		Class<?> cc = task;
		if (!AbstractTask.class.isAssignableFrom(cc)
				&& !AbstractBCS.class.isAssignableFrom(cc)
				&& !AbstractCCS.class.isAssignableFrom(cc)) {
			
			return false;
		}

		Field[] fields;
		int nMod;
		while (cc != null) {
			if (!AbstractTask.class.isAssignableFrom(cc)
					&& !AbstractBCS.class.isAssignableFrom(cc)
					&& !AbstractCCS.class.isAssignableFrom(cc)) {
				break;
			}

			fields = cc.getDeclaredFields();
			if (fields != null && fields.length >= 1) {
				for (Field f : fields) {
					nMod = f.getModifiers();
					if (!Modifier.isFinal(nMod) && !Modifier.isStatic(nMod)) {
						return false;
					}
				}
			}

			cc = cc.getSuperclass();
		}
		
		return true;
	}
}
