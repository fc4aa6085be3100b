package com.vallalix.android.common;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP calls on Apache HttpClient. A null or empty mime type or charset means the defaults
 * (text/plain, UTF-8); a failed connection comes out as the IOException it is.
 */
public class Http {
  private static final String DEFAULT_MIME_TYPE = "text/plain";
  private static final String DEFAULT_CHARSET = "UTF-8";

  private String userAgent;

  public void setUserAgent(String userAgent) {
    this.userAgent = userAgent;
  }

  public Response get(String url, Map<String, String> headers, String mimeType, String charset)
      throws IOException {
    HttpGet request = new HttpGet(url);
    if (hasValue(mimeType)) {
      request.setHeader("Accept", mimeType);
    }
    return execute(request, headers, charset);
  }

  public Response post(String url, Map<String, String> headers, String body, String mimeType,
      String charset) throws IOException {
    HttpPost request = new HttpPost(url);
    request.setEntity(new StringEntity(body, ContentType.create(
        hasValue(mimeType) ? mimeType : DEFAULT_MIME_TYPE, orDefault(charset))));
    return execute(request, headers, charset);
  }

  public Response multiPartPost(String url, Map<String, String> headers, String mimeType,
      String charset, Map<String, ContentBody> parts) throws IOException {
    MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(
        Charset.forName(orDefault(charset)));
    if (hasValue(mimeType)) {
      builder.setContentType(ContentType.create(mimeType));
    }
    for (Map.Entry<String, ContentBody> part : parts.entrySet()) {
      builder.addPart(part.getKey(), part.getValue());
    }
    HttpPost request = new HttpPost(url);
    request.setEntity(builder.build());
    return execute(request, headers, charset);
  }

  private Response execute(HttpRequestBase request, Map<String, String> headers, String charset)
      throws IOException {
    DefaultHttpClient client = new DefaultHttpClient();
    if (userAgent != null) {
      HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
    }
    for (Map.Entry<String, String> header : headers.entrySet()) {
      request.setHeader(header.getKey(), header.getValue());
    }
    try {
      HttpResponse response = client.execute(request);
      HttpEntity entity = response.getEntity();
      String body = entity == null ? "" : EntityUtils.toString(entity, orDefault(charset));
      return new Response(response.getStatusLine().getStatusCode(), body);
    } finally {
      client.getConnectionManager().shutdown();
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
