/*
 * Holds a context and a service spec, and reflectively creates IntentHandler instances from map
 * entries whose values are class names. loadHandler resolves the name with Class.forName, checks
 * the type, then calls the no-argument constructor, turning each reflective failure except a
 * missing class into a VpnRuntimeException.
 */
package app.plugin;

import android.app.Service;
import android.content.Context;

import app.server.exception.VpnRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class PluginLoader {

    public interface ServiceSpec {}

    /**
     * Spec variant that carries a Service subclass.
     */
    public static class ServiceClassSpec implements ServiceSpec {
        public final Class<? extends Service> serviceClass;

        public ServiceClassSpec(
                Class serviceClass,
                String serviceListener) {
            this.serviceClass = serviceClass;
        }

    }

    public final Context context;
    public final ServiceSpec spec;

    public PluginLoader(Context context, ServiceSpec spec) {
        this.context = context;
        this.spec = spec;
    }

    /**
     * Instantiates the {@link IntentHandler} class named by the entry's value.
     * Returns null if the class cannot be found.
     */
    public static IntentHandler loadHandler(Map.Entry e) {
        // The entry's value must be a String class name; the key is never read, and any other
        // value type fails the cast with ClassCastException.
        String name = (String) e.getValue();
        try {
            Class<?> cls = Class.forName(name);
            // The type check comes before construction, so a wrong class is rejected without
            // running any of its code.
            if (!IntentHandler.class.isAssignableFrom(cls)) {
                throw new VpnRuntimeException(
                        String.format("Class %s is not an instance of %s",
                                name, IntentHandler.class.getName())
                );
            }
            // A class without a no-argument constructor ends in NoSuchMethodException, and a
            // constructor that throws ends in InvocationTargetException.
            return (IntentHandler) cls.getDeclaredConstructor().newInstance();

        } catch (IllegalAccessException ex) {
            throw new VpnRuntimeException(String.format("Could not instantiate %s.", name), ex);
        } catch (InvocationTargetException ex) {
            throw new VpnRuntimeException(String.format("Could not instantiate %s", name), ex);
        } catch (InstantiationException ex) {
            throw new VpnRuntimeException(String.format("Could not instantiate %s.", name), ex);
        } catch (NoSuchMethodException ex) {
            throw new VpnRuntimeException(String.format("Could not instantiate %s", name), ex);
        } catch (ClassNotFoundException ex) {
            String.format("Class %s is not an found.", name);
        }
        return null;
    }
}
