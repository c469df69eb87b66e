package com.pb.spectrum.api.remoting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a remote manager interface and names where RemoteManagerProxy sends its calls. An empty
 * contextName is derived from the application context's display name, and a timeout of -1 means
 * the factory's default timeout.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RemoteManager {
    String contextName() default "";

    String beanName();

    String destinationType();

    String nodeType();

    long timeout() default -1;

    boolean async() default false;
}
