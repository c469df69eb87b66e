/*
 * Tests RemoteManagerProxy, which reads the @RemoteManager annotation of its remoteInterface and
 * asks a RemoteManagerProxyFactory for the proxy. RecordingFactory returns its create arguments as
 * a list, so each test compares that list with the expected values. proxy() registers the factory
 * in one of two ways: under the platform bean name, where RemoteManagerProxy finds it by itself,
 * or under another name that is wired in through the remoteManagerProxyFactory property.
 */
package com.pb.spectrum.api.remoting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.context.support.GenericApplicationContext;

class RemoteManagerProxyTest {
    private static final long DEFAULT_TIMEOUT = 5000;

    @RemoteManager(beanName = "Foo.Manager", destinationType = "queue", nodeType = "Configuration", async = true)
    interface DerivedManager {
    }

    @RemoteManager(contextName = "Bar", beanName = "Bar.Manager", destinationType = "topic", nodeType = "Transaction",
            timeout = 42)
    interface ExplicitManager {
    }

    /** Does the platform's part: returns the arguments of create as the proxy. */
    static class RecordingFactory implements RemoteManagerProxyFactory {
        @Override
        public long getDefaultTimeout() {
            return DEFAULT_TIMEOUT;
        }

        @Override
        public Object create(String contextName, String beanName, String destinationType, String nodeType, long timeout,
                boolean async, Class<?> remoteInterface) {
            return List.of(contextName, beanName, destinationType, nodeType, timeout, async, remoteInterface);
        }
    }

    /**
     * JUnit makes a new test instance per test method, so proxy() may run only once per test: a
     * GenericApplicationContext cannot be refreshed twice.
     */
    private final GenericApplicationContext context = new GenericApplicationContext();

    private Object proxy(String displayName, Class<?> remoteInterface, boolean injected) {
        String factoryName = injected ? "Injected.Factory" : "Platform.RemoteManagerProxyFactory";
        context.setDisplayName(displayName);
        context.registerBean(factoryName, RecordingFactory.class);
        context.registerBean("proxy", RemoteManagerProxy.class, definition -> {
            definition.getPropertyValues().add("remoteInterface", remoteInterface);
            if (injected) {
                // RuntimeBeanReference makes Spring resolve the factory bean by name and inject it
                // through the setter.
                definition.getPropertyValues().add("remoteManagerProxyFactory", new RuntimeBeanReference(factoryName));
            }
        });
        context.refresh();
        return context.getBean("proxy");
    }

    @ParameterizedTest
    @ValueSource(strings = {"FooRuntime", "FooTransaction", "FooConfiguration", "Foo"})
    void derivesTheContextNameWithThePlatformFactory(String displayName) {
        // All four names give FooConfiguration. A trailing Runtime, Transaction or Configuration,
        // or none at all, is replaced by the nodeType. The annotation's timeout of -1 comes out as
        // DEFAULT_TIMEOUT, 5000.
        assertEquals(List.of("FooConfiguration", "Foo.Manager", "queue", "Configuration", DEFAULT_TIMEOUT, true,
                DerivedManager.class), proxy(displayName, DerivedManager.class, false));
    }

    @Test
    void passesAnExplicitContextNameAndTimeoutToAnInjectedFactory() {
        // contextName Bar and timeout 42 pass through unchanged despite the FooRuntime display
        // name, and async keeps its default, false.
        assertEquals(List.of("Bar", "Bar.Manager", "topic", "Transaction", 42L, false, ExplicitManager.class),
                proxy("FooRuntime", ExplicitManager.class, true));
    }

    @Test
    void rejectsAnInterfaceWithoutAnnotation() {
        BeanCreationException thrown = assertThrows(BeanCreationException.class,
                () -> proxy("FooRuntime", Runnable.class, false));
        // Bean creation wraps the failure, so the root cause is what is checked: Runnable has no
        // @RemoteManager.
        assertInstanceOf(IllegalStateException.class, thrown.getRootCause());
    }
}
