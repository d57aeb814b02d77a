// Stand-in for Capacitor's @CapacitorPlugin: names a bridge plugin and the permission aliases it asks for.
package com.getcapacitor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CapacitorPlugin {
    /** The id the page uses to reach the plugin; the class's simple name when empty. */
    String name() default "";

    Permission[] permissions() default {};
}
