/*
 * Base for the HTTP tests. It starts the application on a random port and gives subclasses a
 * JdbcTemplate on the same database, plus an HttpClient whose CookieManager keeps the session
 * cookie between calls. signIn must run before any request that needs a user, because later get
 * and post calls reuse the cookie it sets.
 */
package sapphire.reports;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.pririnia.WebConsoleApplication;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The web console as the program joins it, on a random port, against the database `ims`; a
 * browser-like client that keeps its session cookie.
 */
@SpringBootTest(classes = WebConsoleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
abstract class ConsoleTestBase {

	@LocalServerPort
	int port;
	@Autowired
	JdbcTemplate jdbc;

	/**
	 * Each test gets its own client, because JUnit creates a new instance per test method, so
	 * every test starts signed out.
	 */
	HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	HttpResponse<String> get(String path) throws Exception {
		// Paths are given without a leading slash. The client does not follow redirects by
		// default, so tests can read a 302 and its Location header.
		return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/" + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** A form post; pairs of name and value. */
	HttpResponse<String> post(String path, String... form) throws Exception {
		// Walks the indexes 0, 2, 4 and so on of the varargs and encodes each name and value. For
		// example, a, 1, b, 2 give a=1&b=2, and an odd trailing element is dropped.
		String body = Stream.iterate(0, i -> i + 2).limit(form.length / 2)
				.map(i -> URLEncoder.encode(form[i], StandardCharsets.UTF_8) + "=" + URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
		return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/" + path))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	void signIn(String user) throws Exception {
		post("login_page.htm", "userName", user, "tenant", "ims");
	}
}
