/*
 * Sends one HTTP request per call and returns its status code and its body as text. get, post and
 * multiPartPost each prepare an optional body entity and open the connection through open, which
 * applies the user agent and the caller's headers. They then hand both to execute, which writes
 * the body, reads the response or error stream, and disconnects in every case. The charset encodes
 * the request body where there is one and always decodes the response.
 */
package com.vallalix.android.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

/**
 * HTTP and HTTPS calls on HttpURLConnection; Apache's entities build the bodies. A null or empty
 * mime type or charset means the defaults (text/plain, UTF-8); a failed connection comes out as
 * the IOException it is.
 */
public class Http {
  private static final String DEFAULT_MIME_TYPE = "text/plain";
  private static final String DEFAULT_CHARSET = "UTF-8";

  /**
   * While this is null, no User-Agent header is added.
   */
  private String userAgent;

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  public Response get(String url, Map<String, String> headers, String mimeType, String charset)
      throws IOException {
    HttpURLConnection connection = open(url, headers);
    // For GET the mime type becomes the Accept header, not a content type; with none given, no
    // Accept header is sent.
    if (hasValue(mimeType)) {
      connection.setRequestProperty("Accept", mimeType);
    }
    return execute(connection, null, charset);
  }

  public Response post(String url, Map<String, String> headers, String body, String mimeType,
      String charset) throws IOException {
    // Example: a null mimeType and a null charset give the body the content type text/plain;
    // charset=UTF-8.
    return execute(open(url, headers), new StringEntity(body, ContentType.create(
        hasValue(mimeType) ? mimeType : DEFAULT_MIME_TYPE, orDefault(charset))), charset);
  }

  public Response multiPartPost(String url, Map<String, String> headers, String mimeType,
      String charset, Map<String, ContentBody> parts) throws IOException {
    MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(
        Charset.forName(orDefault(charset)));
    if (hasValue(mimeType)) {
      // Without an explicit mime type, the builder keeps its own multipart content type.
      builder.setContentType(ContentType.create(mimeType));
    }
    for (Map.Entry<String, ContentBody> part : parts.entrySet()) {
      builder.addPart(part.getKey(), part.getValue());
    }
    return execute(open(url, headers), builder.build(), charset);
  }

  private HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    if (userAgent != null) {
      connection.setRequestProperty("User-Agent", userAgent);
    }
    // headers must not be null. Caller headers are set after User-Agent, so a caller's User-Agent
    // entry replaces the one set above.
    for (Map.Entry<String, String> header : headers.entrySet()) {
      connection.setRequestProperty(header.getKey(), header.getValue());
    }
    return connection;
  }

  private Response execute(HttpURLConnection connection, HttpEntity entity, String charset)
      throws IOException {
    try {
      if (entity != null) {
        connection.setDoOutput(true);
        // The Content-Type header is taken from the entity itself, so a multipart body carries the
        // boundary that the entity generated.
        connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
        OutputStream out = connection.getOutputStream();
        entity.writeTo(out);
        out.close();
      }
      int status = connection.getResponseCode();
      // Statuses of 400 and above are read from the error stream, so a 404 returns its body
      // instead of throwing. When that stream is null, the loop reads nothing and the body is an
      // empty string.
      InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int read; in != null && (read = in.read(buffer)) != -1; ) {
        body.write(buffer, 0, read);
      }
      // The collected bytes are decoded with the caller's charset, or UTF-8 when none is given.
      return new Response(status, body.toString(orDefault(charset)));
    } finally {
      // This runs even when writing or reading throws, so the IOException propagates only after
      // the connection is released.
      connection.disconnect();
    }
  }

  private static boolean hasValue(String value) {
    return value != null && value.length() > 0;
  }

  private static String orDefault(String charset) {
    return hasValue(charset) ? charset : DEFAULT_CHARSET;
  }

  public static class Response {
    private final int statusCode;
    private final String responseBody;

    Response(int statusCode, String responseBody) {
      this.statusCode = statusCode;
      this.responseBody = responseBody;
    }

    public int getStatusCode() {
      return statusCode;
    }

    public String getResponseBody() {
      return responseBody;
    }
  }
}
