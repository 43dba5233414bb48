/*
 * One eagerly built instance serves the whole process through instance and getInstance(). Both
 * maps are public and keyed alike by class name. LinkedHashMap keeps providers in registration
 * order when iterated, while the HashMap of instances has no order.
 */
package app.model;

import com.fast.secure.free.facade.util.interceptors.Validator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.server.provider.Provider;

/**
 * Process-wide registry of the connect validators, keyed by class name: the providers in the
 * order they were registered, and the instances built from them on first use.
 */
public class ValidatorRegistry {
    public static final ValidatorRegistry instance = new ValidatorRegistry();

    public final Map<String, Provider<Marker>> providers = new LinkedHashMap<>();
    public final Map<String, Validator> instances = new HashMap<>();

    public static ValidatorRegistry getInstance() {
        return instance;
    }
}
