// Stand-in for the IDE platform's ServiceManager: creates each registered service once, for the application or for each project.
package com.intellij.openapi.components;

import com.intellij.openapi.project.Project;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ServiceManager {
    private static final Set<Class<?>> ourApplicationServices = new HashSet<>();
    private static final Set<Class<?>> ourProjectServices = new HashSet<>();
    private static final Map<Class<?>, Object> ourApplicationInstances = new HashMap<>();
    private static final Map<Project, Map<Class<?>, Object>> ourProjectInstances = new HashMap<>();

    private ServiceManager() {
    }

    /** Declares an application-level service (as an applicationService entry of plugin.xml does). */
    public static synchronized void registerApplicationService(Class<?> serviceClass) {
        ourApplicationServices.add(serviceClass);
    }

    /** Declares a project-level service (as a projectService entry of plugin.xml does). */
    public static synchronized void registerProjectService(Class<?> serviceClass) {
        ourProjectServices.add(serviceClass);
    }

    /** The application's instance of the service, created on first use; null when it is not registered. */
    public static synchronized <T> T getService(Class<T> serviceClass) {
        if (!ourApplicationServices.contains(serviceClass)) return null;
        Object service = ourApplicationInstances.get(serviceClass);
        if (service == null) {
            service = create(serviceClass, null);
            ourApplicationInstances.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }

    /** The project's instance of the service, created on first use; null when it is not registered. */
    public static synchronized <T> T getService(Project project, Class<T> serviceClass) {
        if (!ourProjectServices.contains(serviceClass)) return null;
        Map<Class<?>, Object> services = ourProjectInstances.computeIfAbsent(project, p -> new HashMap<>());
        Object service = services.get(serviceClass);
        if (service == null) {
            service = create(serviceClass, project);
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }

    // Project services may take the project as their only constructor parameter.
    private static Object create(Class<?> serviceClass, Project project) {
        try {
            for (Constructor<?> constructor : serviceClass.getDeclaredConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (project != null && types.length == 1 && types[0].isAssignableFrom(Project.class)) {
                    constructor.setAccessible(true);
                    return constructor.newInstance(project);
                }
            }
            Constructor<?> constructor = serviceClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }
        catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create service " + serviceClass.getName(), e);
        }
    }
}
