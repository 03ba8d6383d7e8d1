/*
 * Stand-in for the host platform: marks a controller method as a POST endpoint whose path segment
 * is value, read by the gateway start at run time.
 */
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiPostMapping {

    String value();

    String desc() default "";

    String[] methodParamNames() default {};
}
