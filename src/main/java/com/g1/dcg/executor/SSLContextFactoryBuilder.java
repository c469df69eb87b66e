/*
 * Reads SSL settings from the properties resource given to setLocation and turns them into an
 * SSLContextFactory. Callers chain create(), setLocation and build(), and build loads the file
 * anew on each call.
 */
package com.g1.dcg.executor;

import com.pb.spectrum.common.spring.web.SSLContextFactory;

import java.io.IOException;
import java.util.Properties;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Builds an SSLContextFactory from a properties file. Locations are Spring resource locations, so
 * a plain name is a class-path resource.
 */
public class SSLContextFactoryBuilder {
    private static final String TRUST_STORE = "trustStore";
    private static final String TRUST_STORE_PASSWORD = "trustStorePassword";
    private static final String TRUST_ALL_HOSTS = "trustAllHosts";

    private final ResourceLoader resourceLoader = new DefaultResourceLoader();
    private String location;

    public static SSLContextFactoryBuilder create() {
        return new SSLContextFactoryBuilder();
    }

    public SSLContextFactoryBuilder setLocation(String location) {
        this.location = location;
        return this;
    }

    public SSLContextFactory build() throws IOException {
        // setLocation must come first, because DefaultResourceLoader.getResource rejects a null
        // location.
        Properties properties = PropertiesLoaderUtils.loadProperties(resourceLoader.getResource(location));
        String trustStore = properties.getProperty(TRUST_STORE, "");
        // A missing or empty trustStore key gives null, which SSLContextFactory takes as the JVM's
        // default trust. The password defaults to "", so toCharArray never sees null. An absent
        // trustAllHosts parses as false, and so does any value other than true in any case, such
        // as yes.
        return new SSLContextFactory(trustStore.isEmpty() ? null : resourceLoader.getResource(trustStore),
                properties.getProperty(TRUST_STORE_PASSWORD, ""),
                Boolean.parseBoolean(properties.getProperty(TRUST_ALL_HOSTS)));
    }
}
