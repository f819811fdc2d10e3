package stub.naming;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * STAND-IN, not part of JEX: the naming service of an EJB container, which cannot run here.
 * <p>
 * A JNDI {@link InitialContextFactory} whose contexts serve objects bound in memory, shared by the
 * whole JVM: what {@link #bind(String, Object)} (or a context's bind) puts under a name, a later
 * lookup of that name returns, the object itself (no remote stub, no serialization). Names are flat
 * strings. Select it with the environment entry
 * {@code java.naming.factory.initial=stub.naming.MemoryInitialContextFactory}, e.g. in the
 * parameters of an {@code resource/net/ejb/<id>} entry of jex.xml. Test scope only.
 */
public class MemoryInitialContextFactory implements InitialContextFactory {

	private static final Map<String, Object> BINDINGS = new ConcurrentHashMap<String, Object>();

	/**
	 * Binds obj under name for every context of this factory (null unbinds).
	 */
	public static void bind(String name, Object obj) {
		if (obj == null) {
			BINDINGS.remove(name);
		} else {
			BINDINGS.put(name, obj);
		}
	}

	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		return new MemoryContext(environment);
	}

	/**
	 * A context over the shared bindings; anything beyond lookup, bind and unbind is not supported.
	 */
	static class MemoryContext implements Context {
		private final Hashtable<Object, Object> _env = new Hashtable<Object, Object>();

		MemoryContext(Hashtable<?, ?> env) {
			if (env != null) {
				_env.putAll(env);
			}
		}

		public Object lookup(String name) throws NamingException {
			Object result = BINDINGS.get(name);
			if (result == null) {
				throw new NameNotFoundException(name);
			}
			return result;
		}

		public Object lookup(Name name) throws NamingException {
			return lookup(name.toString());
		}

		public void bind(String name, Object obj) throws NamingException {
			MemoryInitialContextFactory.bind(name, obj);
		}

		public void bind(Name name, Object obj) throws NamingException {
			bind(name.toString(), obj);
		}

		public void rebind(String name, Object obj) throws NamingException {
			bind(name, obj);
		}

		public void rebind(Name name, Object obj) throws NamingException {
			bind(name.toString(), obj);
		}

		public void unbind(String name) throws NamingException {
			BINDINGS.remove(name);
		}

		public void unbind(Name name) throws NamingException {
			unbind(name.toString());
		}

		public void rename(Name oldName, Name newName) throws NamingException {
			throw new OperationNotSupportedException();
		}

		public void rename(String oldName, String newName) throws NamingException {
			throw new OperationNotSupportedException();
		}

		public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
			throw new OperationNotSupportedException();
		}

		public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
			throw new OperationNotSupportedException();
		}

		public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
			throw new OperationNotSupportedException();
		}

		public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
			throw new OperationNotSupportedException();
		}

		public void destroySubcontext(Name name) throws NamingException {
			throw new OperationNotSupportedException();
		}

		public void destroySubcontext(String name) throws NamingException {
			throw new OperationNotSupportedException();
		}

		public Context createSubcontext(Name name) throws NamingException {
			throw new OperationNotSupportedException();
		}

		public Context createSubcontext(String name) throws NamingException {
			throw new OperationNotSupportedException();
		}

		public Object lookupLink(Name name) throws NamingException {
			return lookup(name);
		}

		public Object lookupLink(String name) throws NamingException {
			return lookup(name);
		}

		public NameParser getNameParser(Name name) throws NamingException {
			return getNameParser(name.toString());
		}

		public NameParser getNameParser(String name) throws NamingException {
			return new NameParser() {
				public Name parse(String n) throws NamingException {
					return new CompositeName(n);
				}
			};
		}

		public Name composeName(Name name, Name prefix) throws NamingException {
			return ((Name) prefix.clone()).addAll(name);
		}

		public String composeName(String name, String prefix) throws NamingException {
			return prefix.length() == 0 ? name : prefix + "/" + name;
		}

		public Object addToEnvironment(String propName, Object propVal) throws NamingException {
			return _env.put(propName, propVal);
		}

		public Object removeFromEnvironment(String propName) throws NamingException {
			return _env.remove(propName);
		}

		public Hashtable<?, ?> getEnvironment() throws NamingException {
			return new Hashtable<Object, Object>(_env);
		}

		public void close() throws NamingException {
		}

		public String getNameInNamespace() throws NamingException {
			return "";
		}
	}
}
