// Stand-in for the runtime's shared-memory object store, which no registry serves: it keeps the
// live objects of this JVM in a list instead.
package com.kabira.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ManagedObject {
    private static final List<Object> OBJECTS = new CopyOnWriteArrayList<>();

    protected ManagedObject() {
        OBJECTS.add(this);
    }

    /**
     * The live objects of the given class and its subclasses.
     */
    public static <T> List<T> extent(final Class<T> type) {
        return OBJECTS.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public static void delete(final Object object) {
        OBJECTS.remove(object);
    }
}
