/*
 * Runs a Spring context built from example-context.xml and calls greet on its Example.Greeter
 * bean, which the class comment calls Greeter's proxy. Greeter's @RemoteManager names the bean
 * Example.Service. LocalProxyFactory turns such a bean name into a JDK proxy that looks the bean
 * up in its application context on each call and invokes the method on it, so Service.greet
 * produces the printed reply.
 */
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.api.remoting.RemoteManagerProxyFactory;

import java.lang.reflect.Proxy;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Loads the node context in example-context.xml, calls Greeter through its proxy and closes the context.
 */
public class Example {

    public static void main(String[] args) {
        GenericXmlApplicationContext context = new GenericXmlApplicationContext();
        // An empty contextName is derived from this name; RemoteManagerProxyTest shows FooRuntime
        // with nodeType Configuration becoming FooConfiguration.
        context.setDisplayName("ExampleRuntime");
        // The source launcher loads this file's classes with a class loader of its own.
        context.setClassLoader(Example.class.getClassLoader());
        // A file: location is read from the file system, so this relative path resolves against
        // the working directory.
        context.load("file:example/example-context.xml");
        context.refresh();
        Greeter greeter = context.getBean("Example.Greeter", Greeter.class);
        System.out.println("Proxy returned: " + greeter.greet("admin"));
        context.close();
    }

    @RemoteManager(beanName = "Example.Service", destinationType = "queue", nodeType = "Configuration")
    public interface Greeter {
        String greet(String name);
    }

    public static class Service implements Greeter {
        public void open() {
            System.out.println("Example.Service opened");
        }

        public void close() {
            System.out.println("Example.Service closed");
        }

        @Override
        public String greet(String name) {
            return "Hello, " + name;
        }
    }

    /**
     * The platform's part: forwards each call to the local bean.
     */
    public static class LocalProxyFactory implements RemoteManagerProxyFactory, ApplicationContextAware {
        private static final long DEFAULT_TIMEOUT = 30000;

        private ApplicationContext applicationContext;

        @Override
        public void setApplicationContext(ApplicationContext applicationContext) {
            this.applicationContext = applicationContext;
        }

        @Override
        public long getDefaultTimeout() {
            return DEFAULT_TIMEOUT;
        }

        @Override
        public Object create(String contextName, String beanName, String destinationType, String nodeType, long timeout,
                boolean async, Class<?> remoteInterface) {
            System.out.println("Proxy for context " + contextName + ", bean " + beanName + ", timeout " + timeout);
            // The bean is looked up on every call, not when the proxy is created. method.invoke
            // wraps anything the bean throws in InvocationTargetException, which is checked, so a
            // caller of greet sees it as UndeclaredThrowableException.
            return Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class<?>[] {remoteInterface},
                    (proxy, method, methodArgs) -> method.invoke(applicationContext.getBean(beanName), methodArgs));
        }
    }
}
