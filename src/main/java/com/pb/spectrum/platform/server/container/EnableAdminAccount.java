/*
 * Command-line tool that sends an admin password to a server's enable-admin endpoint in an HTTP
 * PUT and prints the outcome. main declares the options and prints usage when given no arguments.
 * Otherwise it parses the options and builds the URL with http or https. It then creates an HTTP
 * client whose https sockets use an SSL context loaded through a properties-based factory, sends
 * the PUT, and prints either the body on success or the reason phrase with an error message.
 */
package com.pb.spectrum.platform.server.container;

import com.g1.dcg.executor.SSLContextFactoryBuilder;
import com.pb.spectrum.common.spring.web.SSLContextFactory;

import java.io.ByteArrayOutputStream;

import javax.net.ssl.SSLContext;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/*
    Enables the admin account on the local server through its configuration service
 */
public class EnableAdminAccount {
    /**
     * Path appended after scheme and host:port to form the request URL.
     */
    private static final String SERVICE = "/managers/PlatformConfiguration/security/enableadmin";
    /**
     * Properties location passed to the SSL context factory builder.
     */
    private static final String ENABLEADMINACCOUNT_PROPERTIES = "enableadmin.properties";
    private static final String HTTPS = "https";
    private static final String HTTP = "http";
    private static final String ACCEPT = "Accept";
    /**
     * Only status 200 counts as success; any other code, including other 2xx codes, is reported as
     * an error.
     */
    private static final int OK = 200;

    public static void main(String[] args) throws Exception {
        Options options = new Options();
        // Required, so parsing throws MissingOptionException when -p is absent.
        options.addOption(Option.builder("p")
                .argName("password")
                .longOpt("password")
                .desc("Admin account password")
                .hasArg()
                .required()
                .build());
        // Optional; when omitted the value falls back to localhost:8080 during parsing below.
        options.addOption(Option.builder("h")
                .argName("hostname")
                .longOpt("hostname")
                .desc("Hostname and port for local server.  Will default to localhost:8080.")
                .hasArg()
                .build());
        // A flag without a value; its presence alone switches the scheme to https.
        options.addOption(Option.builder("s")
                .longOpt("ssl")
                .desc("Argument needed if SSL connection is required for local server")
                .hasArg(false)
                .build());

        // With no arguments at all, only usage is printed and no request is sent.
        if (args.length == 0) {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp("enableadmin", options);
        } else {

            CommandLineParser parser = new DefaultParser();
            try {
                CommandLine cmdLine = parser.parse(options, args);

                boolean ssl = cmdLine.hasOption("s");
                String password = cmdLine.getOptionValue("p");
                String hostname = cmdLine.getOptionValue("h", "localhost:8080");
                String urlStr = (ssl ? HTTPS : HTTP) + "://" + hostname + SERVICE;

                // The SSL context is built whether or not -s was given, since both schemes are
                // registered in the same connection manager.
                SSLContextFactory sslContextFactory = SSLContextFactoryBuilder.create().setLocation(ENABLEADMINACCOUNT_PROPERTIES)
                        .build();
                SSLContext sslContext = sslContextFactory.create();
                HttpClientConnectionManager httpClientConnectionManager = new BasicHttpClientConnectionManager(
                        RegistryBuilder.<ConnectionSocketFactory> create()
                                .register(HTTP, PlainConnectionSocketFactory.INSTANCE)
                                .register(HTTPS,
                                        new SSLConnectionSocketFactory(sslContext,
                                                sslContextFactory.isTrustAllHosts() ? NoopHostnameVerifier.INSTANCE : null))
                                .build());
                HttpClient httpClient = HttpClients.custom()
                        .setConnectionManager(httpClientConnectionManager)
                        .build();
                HttpPut put = new HttpPut(urlStr);

                // The password string itself is the whole request body, sent unchanged under the
                // application/json content type.
                HttpEntity entity = new StringEntity(password, ContentType.APPLICATION_JSON);
                put.setEntity(entity);
                // Asks for plain text, since the success body is printed directly to the console.
                put.setHeader(ACCEPT, "text/plain");

                HttpResponse response = httpClient.execute(put);

                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode != OK) {
                    System.out.println();
                    // On failure only the reason phrase is shown; the response body is not read.
                    System.out.println(response.getStatusLine().getReasonPhrase() + ": Error enabling account");
                    System.out.println();
                } else {
                    System.out.println();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    response.getEntity().writeTo(baos);
                    // Decodes the body with the platform default charset.
                    System.out.println(new String(baos.toByteArray()));
                    System.out.println();
                }


            } catch (MissingOptionException moe) {
                System.out.println("Error parsing command line: " + moe.getMessage());
            }
        }
    }
}
