/*
 * Builds one Jersey application from the dataset, output and settings controller classes with
 * Jackson JSON binding and serves it on the JDK's built-in HttpServer. start does all the wiring
 * and returns the running server, and the tests call it directly; main only picks the port and
 * prints the address.
 */
package webservices;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

import webservices.application.datasets.DatasetCasesController;
import webservices.application.datasets.DatasetController;
import webservices.application.datasets.DatasetVariablesController;
import webservices.application.outputs.OutputController;
import webservices.application.settings.SettingsController;

/**
 * Starts the web services on Jersey's JDK HTTP server.
 */
public class Main {

    public static HttpServer start(URI uri) {
        ResourceConfig config = new ResourceConfig(DatasetController.class, DatasetCasesController.class,
                DatasetVariablesController.class, OutputController.class, SettingsController.class)
                .register(JacksonFeature.class);
        return JdkHttpServerFactory.createHttpServer(uri, config);
    }

    public static void main(String[] args) {
        String port = args.length > 0 ? args[0] : "8080";
        URI uri = URI.create("http://127.0.0.1:" + port + "/");
        start(uri);
        System.out.println("Serving on " + uri);
    }
}
