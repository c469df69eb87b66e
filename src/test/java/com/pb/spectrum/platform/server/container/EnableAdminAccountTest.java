/*
 * Runs EnableAdminAccount's main against ConfigurationServiceStub, captures what it prints, and
 * checks both that output and the password the stub stored. The options used are -p for the
 * password, -h for host:port and -s for HTTPS.
 */
package com.pb.spectrum.platform.server.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stub.ConfigurationServiceStub;

class EnableAdminAccountTest {
    private ConfigurationServiceStub server;

    private static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stream flushes on each write. The finally block restores System.out, so a throwing
        // main does not leave later output captured.
        System.setOut(new PrintStream(printed, true));
        try {
            EnableAdminAccount.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void enablesTheAccountOverHttp() throws Exception {
        // Port 0 lets the stub take a free port, which getPort reads back.
        server = new ConfigurationServiceStub(0, null, null);
        String printed = run("-p", "secret", "-h", "localhost:" + server.getPort());
        assertTrue(printed.contains("Admin account enabled"), printed);
        assertEquals("secret", server.getAdminPassword());
    }

    @Test
    void printsTheReasonOfAnErrorStatus() throws Exception {
        server = new ConfigurationServiceStub(0, null, null);
        // The stub answers an empty body with 400 and its own reply text. The expected line comes
        // from the status reason instead, and no password is stored.
        String printed = run("-p", "", "-h", "localhost:" + server.getPort());
        assertTrue(printed.contains("Bad Request: Error enabling account"), printed);
        assertNull(server.getAdminPassword());
    }

    @Test
    void reportsAMissingPassword() throws Exception {
        // No server is started here, because the missing -p option is reported before any request.
        assertEquals("Error parsing command line: Missing required option: p", run("-h", "localhost:1").trim());
    }

    @Test
    void enablesTheAccountOverHttpsWithTheConfiguredTrustStore() throws Exception {
        server = new ConfigurationServiceStub(0, "src/test/resources/localhost.p12", "changeit");
        String printed = run("-s", "-p", "secret", "-h", "127.0.0.1:" + server.getPort());
        assertTrue(printed.contains("Admin account enabled"), printed);
        assertEquals("secret", server.getAdminPassword());
    }
}
