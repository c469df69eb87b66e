/*
 * Calls configured methods on beans from the Spring context: start runs every entry of the
 * initialize list and stop every entry of the destroy list, in list order. Each entry names a bean
 * and a public no-argument method, joined by a dot.
 */
package com.pb.spectrum.platform.server.common.manager;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Lifecycle Manager.
 *
 * the lifecycle manager start and stop methods call the initialize and destroy methods specified in the node context
 */
public class LifecycleManager implements ApplicationContextAware {
    private ApplicationContext applicationContext;

    private List<String> initializeMethods;
    private List<String> destroyMethods;

    public void setInitializeMethods(List<String> initializeMethods) {
        this.initializeMethods = initializeMethods;
    }

    public void setDestroyMethods(List<String> destroyMethods) {
        this.destroyMethods = destroyMethods;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public void start() throws Exception {
        invokeMethods(initializeMethods);
    }

    public void stop() throws Exception {
        invokeMethods(destroyMethods);
    } //end method stop

    /*
      Finds the instance
     */
    private Object findInstance(String instanceName) {
        // Spring's getBean throws if no bean has this name, which aborts the remaining entries.
        return applicationContext.getBean(instanceName);
    } //end method findInstance

    private void invokeMethods(List<String> instanceMethods) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        for (String instanceMethod : instanceMethods) {
            // Splits at the last dot so bean names may contain dots: "a.b.init" gives bean "a.b"
            // and method "init".
            final int methodStart = instanceMethod.lastIndexOf(".");
            if (methodStart == -1) {
                // An entry with no dot cannot name both a bean and a method, so it is rejected.
                throw new SpectrumRuntimeException("Invalid method: " + instanceMethod);
            }
            String instanceName = instanceMethod.substring(0, methodStart);
            String methodName = instanceMethod.substring(methodStart + 1);

            Object instance = findInstance(instanceName);
            // Passing no parameter types makes this find a public method that takes no arguments,
            // looked up on the bean's runtime class.
            Method method = ClassUtils.getPublicMethod(instance.getClass(), methodName);

            // Exceptions from the invoked method propagate wrapped in InvocationTargetException
            // and stop the loop, so later entries are not run.
            method.invoke(instance);
        }
    } //end invokeMethods
}
