package com.pb.spectrum.common.spring.web;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.ssl.SSLContextBuilder;
import org.springframework.core.io.Resource;

/**
 * Holds the SSL settings read from a properties file and creates SSL contexts from them.
 */
public class SSLContextFactory {
    private final Resource trustStore;
    private final String trustStorePassword;
    private final boolean trustAllHosts;

    /**
     * A null trustStore means the JVM's default trust.
     */
    public SSLContextFactory(Resource trustStore, String trustStorePassword, boolean trustAllHosts) {
        this.trustStore = trustStore;
        this.trustStorePassword = trustStorePassword;
        this.trustAllHosts = trustAllHosts;
    }

    public boolean isTrustAllHosts() {
        return trustAllHosts;
    }

    /**
     * Creates a TLS context that trusts the certificates in the trust store.
     */
    public SSLContext create() throws GeneralSecurityException, IOException {
        SSLContextBuilder builder = SSLContextBuilder.create();
        if (trustStore != null) {
            builder.loadTrustMaterial(trustStore.getURL(), trustStorePassword.toCharArray());
        }
        return builder.build();
    }
}
