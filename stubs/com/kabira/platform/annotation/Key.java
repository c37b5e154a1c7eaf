// Stand-in for the runtime's annotation, which no registry serves: it names a unique key of a
// managed class, and does nothing here.
package com.kabira.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Key {
    String name();

    String[] fields();
}
