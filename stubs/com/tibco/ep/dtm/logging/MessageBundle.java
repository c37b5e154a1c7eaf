// Stand-in for the runtime's message bundles, which no registry serves: it fills a class's public
// static String fields from the properties file of the same name beside it on the class path.
package com.tibco.ep.dtm.logging;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

public abstract class MessageBundle {
    protected static void initializeMessages(final Class<?> bundle) {
        final Properties messages = new Properties();
        try (InputStream stream = bundle.getResourceAsStream(bundle.getSimpleName() + ".properties")) {
            if (stream == null) {
                throw new IllegalStateException("No message bundle for " + bundle.getName());
            }
            messages.load(stream);
            for (Field field : bundle.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    field.set(null, messages.getProperty(field.getName()));
                }
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("Can not load the message bundle of " + bundle.getName(), e);
        }
    }
}
