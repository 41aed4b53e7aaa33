/*
 * Starts one embedded Jetty server for the tests and offers helpers around it. start picks two
 * free ports, writes a patched copy of the settings under target/test-webapp and serves that
 * folder layered over src/main/webapp. get and upload send requests to the plain-HTTP port, and
 * signIn fakes a request on the current thread. Every helper calls start first, so a test may use
 * any of them directly, and the static state keeps one server per JVM.
 */
package com.zoho.sheet2app;

import com.adventnet.iam.IAMUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application as `mvn jetty:run` serves it (web.xml, the start listener, Struts, the
 * annotated servlets with the stand-in servers under /stub/), started once per test JVM on a free
 * port of 127.0.0.1. Its settings are a copy of WEB-INF/conf/sheet2app.properties whose
 * localhost:8080 URLs point at that port, and whose localhost:8443 (https) URLs at its TLS port.
 * With the system property sheet2app.onPremise (the surefire execution "on-premise"), the copy
 * turns ON_PREMISE_INTSTALLATION on.
 */
public final class TestWebapp {

	/**
	 * Set only after jetty.start has succeeded, so a failed start is tried again by the next call.
	 */
	private static Server server;
	private static int port;
	private static int tlsPort;

	private TestWebapp() {
	}

	/** Starts the application once; returns its base URL. */
	public static synchronized String start() throws Exception {
		if (server == null) {
			// Both sockets are open at the same time so the two ports differ, and both are closed
			// so Jetty can bind them.
			try (ServerSocket socket = new ServerSocket(0); ServerSocket tls = new ServerSocket(0)) {
				port = socket.getLocalPort();
				tlsPort = tls.getLocalPort();
			}
			Path overlay = Path.of("target", "test-webapp");
			Path settings = overlay.resolve("WEB-INF/conf/sheet2app.properties");
			Files.createDirectories(settings.getParent());
			// Read and written as ISO-8859-1, the encoding of Java properties files, so every byte
			// passes through unchanged.
			String text = Files.readString(Path.of("src/main/webapp/WEB-INF/conf/sheet2app.properties"), StandardCharsets.ISO_8859_1);
			if (Boolean.getBoolean("sheet2app.onPremise")) {
				// A plain text replacement: it takes effect only if the file holds exactly
				// "ON_PREMISE_INTSTALLATION=false".
				text = text.replace("ON_PREMISE_INTSTALLATION=false", "ON_PREMISE_INTSTALLATION=true");
			}
			Files.writeString(settings, text.replace("localhost:8080", "localhost:" + port).replace("localhost:8443", "localhost:" + tlsPort), StandardCharsets.ISO_8859_1);
			System.setProperty("app.home", new File("src/main/webapp/WEB-INF").getAbsolutePath());

			Server jetty = new Server(new InetSocketAddress("127.0.0.1", port));
			// The TLS connector of jetty:run (src/main/jetty/jetty-https.xml), with the key store the
			// pom hands to surefire.
			SslContextFactory.Server ssl = new SslContextFactory.Server();
			ssl.setKeyStorePath(System.getProperty("sheet2app.keystore"));
			ssl.setKeyStorePassword(System.getProperty("sheet2app.keystore.password"));
			ServerConnector tls = new ServerConnector(jetty, ssl);
			tls.setHost("127.0.0.1");
			tls.setPort(tlsPort);
			jetty.addConnector(tls);
			WebAppContext context = new WebAppContext();
			context.setContextPath("/");
			// The overlay is listed first, so its copy of the settings is served in place of the
			// one in src/main/webapp.
			context.setBaseResource(new ResourceCollection(Resource.newResource(overlay.toFile()), Resource.newResource(new File("src/main/webapp"))));
			context.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
			// Parent-first loading gives tests and the web application the same program classes,
			// and so the same static state.
			context.setParentLoaderPriority(true);
			context.addConfiguration(new AnnotationConfiguration());
			// Annotated servlets are scanned in target/classes, where the build output holds them.
			context.getMetaData().setWebInfClassesResources(List.of(Resource.newResource(new File("target/classes"))));
			// A failing start listener makes jetty.start throw instead of leaving a dead context.
			context.setThrowUnavailableOnStartupException(true);
			jetty.setHandler(context);
			jetty.start();
			server = jetty;
		}
		// Only the plain-HTTP port is in the URL; the TLS port is reached only through the
		// rewritten settings.
		return url("");
	}

	/**
	 * Signs the calling thread in as the security filter does for a request from 127.0.0.1, for
	 * calls into the program's classes made outside a request; signIn(false) signs it out.
	 */
	public static void signIn(boolean in) throws Exception {
		start();
		IAMUtil.setCurrentRequest(in ? (HttpServletRequest) Proxy.newProxyInstance(TestWebapp.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
				(proxy, method, args) -> "getRemoteAddr".equals(method.getName()) ? "127.0.0.1" : null) : null);
	}

	public static String url(String path) {
		return "http://localhost:" + port + path;
	}

	/** GET of a path with its query; the reply body. */
	public static String get(String pathAndQuery) throws Exception {
		start();
		// A fresh client for each call; the body is read as UTF-8 whatever the status code.
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(new HttpGet(url(pathAndQuery)))) {
			return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		}
	}

	/** Multipart POST of a file (field "file", may be null) and name/value pairs; the reply body. */
	public static String upload(String path, File file, String... params) throws Exception {
		start();
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		if (file != null) {
			builder.addBinaryBody("file", file, org.apache.http.entity.ContentType.APPLICATION_OCTET_STREAM, file.getName());
		}
		// params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		for (int i = 0; i < params.length; i += 2) {
			builder.addTextBody(params[i], params[i + 1], org.apache.http.entity.ContentType.create("text/plain", StandardCharsets.UTF_8));
		}
		HttpPost post = new HttpPost(url(path));
		HttpEntity entity = builder.build();
		post.setEntity(entity);
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(post)) {
			return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		}
	}
}
