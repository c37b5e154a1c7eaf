// Stand-in for the runtime's annotation, which no registry serves: it marks a field of a managed
// object that holds a plain Java reference, and does nothing here.
package com.kabira.platform.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ByReference {
}
