/*
 * Tests LifecycleManager, which the tests configure with entries of the form bean name, dot,
 * method name and which calls those methods in list order. start runs initializeMethods and stop
 * runs destroyMethods. Steps records each call in the static called list, which manager() clears,
 * so the assertions see only the current test's calls.
 */
package com.pb.spectrum.platform.server.common.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.platform.server.common.api.SpectrumRuntimeException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

class LifecycleManagerTest {
    private static final List<String> called = new ArrayList<>();

    public static class Steps {
        public void open() {
            called.add("open");
        }

        public void load() {
            called.add("load");
        }

        public void fail() {
            called.add("fail");
            throw new IllegalStateException();
        }
    }

    private static LifecycleManager manager(List<String> initializeMethods, List<String> destroyMethods) {
        called.clear();
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean("Test.Steps", Steps.class);
        context.registerBean(LifecycleManager.class, definition -> {
            definition.getPropertyValues().add("initializeMethods", initializeMethods);
            definition.getPropertyValues().add("destroyMethods", destroyMethods);
        });
        context.refresh();
        return context.getBean(LifecycleManager.class);
    }

    @Test
    void startAndStopCallTheListedMethodsInOrder() throws Exception {
        // Test.Steps itself contains a dot, so an entry is split at its last dot, and stop may
        // repeat a method that start already called.
        LifecycleManager manager = manager(List.of("Test.Steps.open", "Test.Steps.load"), List.of("Test.Steps.open"));
        manager.start();
        assertEquals(List.of("open", "load"), called);
        manager.stop();
        assertEquals(List.of("open", "load", "open"), called);
    }

    @Test
    void rejectsAnEntryWithoutMethod() {
        // An entry without a dot has no method part, and start throws SpectrumRuntimeException
        // naming the entry.
        LifecycleManager manager = manager(List.of("open"), List.of());
        assertEquals("Invalid method: open", assertThrows(SpectrumRuntimeException.class, manager::start).getMessage());
    }

    @Test
    void stopsAtTheFirstMethodThatThrows() {
        LifecycleManager manager = manager(List.of("Test.Steps.fail", "Test.Steps.open"), List.of());
        // The IllegalStateException from fail reaches the test wrapped in
        // InvocationTargetException because the methods are called reflectively. The open listed
        // after fail never runs.
        assertThrows(InvocationTargetException.class, manager::start);
        assertEquals(List.of("fail"), called);
    }
}
