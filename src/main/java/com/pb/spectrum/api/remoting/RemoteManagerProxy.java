/*
 * Spring factory bean that builds one proxy for an interface marked with @RemoteManager. Spring
 * sets the interface and, optionally, the proxy factory first. It then calls
 * setApplicationContext, which looks up the platform proxy factory by bean name if none was
 * injected. Last comes afterPropertiesSet, which reads the annotation, works out the context name
 * and timeout, and asks the factory for the proxy. getObject returns that same proxy on every
 * call.
 */
package com.pb.spectrum.api.remoting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RemoteManagerProxy implements FactoryBean<Object>, ApplicationContextAware, InitializingBean {

    private static final Logger logger = LoggerFactory.getLogger(RemoteManagerProxy.class);

    /**
     * Suffixes removed from the application context display name when the annotation gives no
     * context name.
     */
    private static final String CONFIGURATION = "Configuration";
    private static final String RUNTIME = "Runtime";
    private static final String TRANSACTION = "Transaction";

    private Class<?> remoteInterface;
    private ApplicationContext applicationContext;
    private RemoteManagerProxyFactory remoteManagerProxyFactory;
    /**
     * Stays null until afterPropertiesSet has run, so getObject returns null before then.
     */
    private Object proxy;

    public void setRemoteInterface(Class<?> remoteInterface) {
        this.remoteInterface = remoteInterface;
    }

    public void setRemoteManagerProxyFactory(RemoteManagerProxyFactory remoteManagerProxyFactory) {
        this.remoteManagerProxyFactory = remoteManagerProxyFactory;
    }

    @Override
    public Object getObject() {
        return proxy;
    }

    @Override
    public Class<?> getObjectType() {
        return remoteInterface;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void afterPropertiesSet() {
        // The interface must be set before this runs; the annotation is read directly from it.
        RemoteManager remoteManager = remoteInterface.getAnnotation(RemoteManager.class);
        if (remoteManager == null) {
            throw new IllegalStateException("Remote manager interfaces must have @RemoteManager annotation");
        }

        String contextName = remoteManager.contextName();
        // An empty contextName means derive it: a display name such as "XRuntime" is stripped to
        // "X" and the annotation's node type is appended.
        if (contextName.isEmpty()) {
            contextName = stripName(applicationContext.getDisplayName()) + remoteManager.nodeType();
        }

        // A timeout of -1 in the annotation means use the factory's default timeout instead.
        long timeout = remoteManager.timeout() != -1 ? remoteManager.timeout() : remoteManagerProxyFactory.getDefaultTimeout();
        proxy = remoteManagerProxyFactory.create(contextName, remoteManager.beanName(), remoteManager.destinationType(),
                remoteManager.nodeType(), timeout, remoteManager.async(), remoteInterface);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
        // An injected factory takes precedence, because Spring sets properties before this
        // callback; the named bean is only fetched when none was set.
        if (remoteManagerProxyFactory == null) {
            remoteManagerProxyFactory = (RemoteManagerProxyFactory) applicationContext.getBean("Platform.RemoteManagerProxyFactory");
        }
    }

    /**
     * Checks Runtime, then Transaction, then Configuration, and removes at most one trailing
     * suffix, so "AbcTransaction" becomes "Abc" and a name with none of them is returned
     * unchanged.
     */
    private String stripName(String contextName) {
        assert contextName != null : "contextName cannot be null";
        if (contextName.endsWith(RUNTIME)) {
            return contextName.substring(0, contextName.length() - RUNTIME.length());
        } else if (contextName.endsWith(TRANSACTION)) {
            return contextName.substring(0, contextName.length() - TRANSACTION.length());
        } else if (contextName.endsWith(CONFIGURATION)) {
            return contextName.substring(0, contextName.length() - CONFIGURATION.length());
        } else {
            return contextName;
        }
    }
}
