package com.pb.spectrum.api.remoting;

/**
 * Creates the proxies that RemoteManagerProxy exposes. The platform's node context provides the
 * implementation, as the bean "Platform.RemoteManagerProxyFactory" or through the setter.
 */
public interface RemoteManagerProxyFactory {
    long getDefaultTimeout();

    Object create(String contextName, String beanName, String destinationType, String nodeType, long timeout,
            boolean async, Class<?> remoteInterface);
}
