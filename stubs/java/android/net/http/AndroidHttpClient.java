/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android API this app builds against
 * no longer holds: a small replacement that hands the requests on to Apache HttpClient 4.5. As on
 * Android, redirects are not followed for the caller. It speaks plain HTTP only: the host's
 * Android classes hold older copies of HttpClient's SSL classes, which its TLS set-up can't load.
 */
package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.IOException;

public final class AndroidHttpClient {
	private final CloseableHttpClient mClient;

	private AndroidHttpClient(String userAgent) {
		mClient = HttpClientBuilder.create().setUserAgent(userAgent).disableRedirectHandling()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}

	public void close() {
		try {
			mClient.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}
}
