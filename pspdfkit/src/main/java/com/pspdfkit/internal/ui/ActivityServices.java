package com.pspdfkit.internal.ui;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keep any service in this map.
 */
public class ActivityServices {

    /**
     * Activities are weak keys, so an activity's services vanish once it is collected. Services
     * are held weakly as well, so registering does not keep one alive.
     */
    private final WeakHashMap<Activity, Map<Class, WeakReference<Object>>> registeredServices = new WeakHashMap<>(2);

    /**
     * Register a service for a specific activity.
     *
     * @param activity     activity to which the service is associated.
     * @param service      concrete service instance.
     * @param serviceClass class which the service instance should register to.
     * @param <T>          type of the register/return class.
     */
    public <T> void registerService(@NonNull Activity activity, @NonNull T service, Class<T> serviceClass) {
        // Each activity has at most one service per class; registering again under the same class
        // replaces the earlier one.
        Map<Class, WeakReference<Object>> servicesHolder = registeredServices.get(activity);
        if (servicesHolder == null) {
            servicesHolder = new HashMap<>();
            registeredServices.put(activity, servicesHolder);
        }
        servicesHolder.put(serviceClass, new WeakReference<>(service));
    }

    /**
     * If the service is registered, this method will remove it from the store.
     *
     * @param service the service which will be searched and removed from the store.
     */
    public void unregisterService(@NonNull Object service) {
        // Matching is by identity. Only the first match is removed and the search stops there,
        // even if the same instance is registered under other activities or classes.
        for (Map<Class, WeakReference<Object>> servicesHolder : registeredServices.values()) {
            Class keyToRemove = null;
            for (Map.Entry<Class, WeakReference<Object>> entry : servicesHolder.entrySet()) {
                if (entry.getValue() != null && entry.getValue().get() == service) {
                    keyToRemove = entry.getKey();
                    break;
                }
            }
            if (keyToRemove != null) {
                servicesHolder.remove(keyToRemove);
                return;
            }
        }
    }

    /**
     * Get the service associated with an activity.
     *
     * @param activity     activity to which the service is associated.
     * @param serviceClass class which the service instance should register to.
     * @param <T>          type of the register/return class.
     * @return the service instance, or null if none is registered.
     */
    @Nullable
    public <T> T getService(@NonNull Activity activity, Class<T> serviceClass) {
        Map<Class, WeakReference<Object>> servicesHolder = registeredServices.get(activity);
        if (servicesHolder != null) {
            WeakReference<Object> objectWeakRef = servicesHolder.get(serviceClass);
            if (objectWeakRef != null) {
                Object object;
                // A collected service is dropped from the map and the method returns null as if it
                // were never registered.
                if ((object = objectWeakRef.get()) != null) {
                    // Unchecked cast; correct only if the service was registered under this same
                    // class.
                    return (T) object;
                } else {
                    servicesHolder.remove(serviceClass);
                }
            }
        }
        return null;
    }

    /**
     * Free every service for this activity.
     *
     * @param activity activity to which the service is associated and to be freed.
     */
    public void release(@NonNull Activity activity) {
        // Drops all of this activity's services at once, without waiting for the activity to be
        // collected.
        registeredServices.remove(activity);
    }
}
