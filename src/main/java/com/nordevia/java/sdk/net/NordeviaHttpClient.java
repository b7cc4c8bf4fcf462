/*
 * Sends POST requests through HttpURLConnection, either url-encoded or as multipart/form-data, and
 * returns the response body as a UTF-8 string. Timeouts, basic authentication, extra headers and
 * the accumulated parameter list belong to the client; open applies the settings, and the
 * parameters are written ahead of any Body parts. Nothing in this class removes parameters, so a
 * shared client keeps sending them. A status of 400 or more and any IOException both surface as
 * NordeviaException, the IOException case with status 0, and the connection is disconnected on
 * every path.
 */
package com.nordevia.java.sdk.net;

import android.util.Base64;

import com.nordevia.java.sdk.NordeviaException;
import com.nordevia.java.sdk.net.content.Body;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP client of the API, on HttpURLConnection. Request parameters accumulate and go with every
 * POST this client sends. An HTTP status of 400 or more raises a NordeviaException whose message
 * is "&lt;status&gt;:&lt;response body&gt;".
 */
public class NordeviaHttpClient {

    private static final String CHARSET = "UTF-8";
    private static final String CRLF = "\r\n";

    /**
     * Both timeouts default to 0, which HttpURLConnection treats as waiting without limit.
     */
    private int connectionTimeout;
    private int socketTimeout;
    private PasswordAuthentication authentication;
    /**
     * Keeps insertion order, and putting a name again replaces its value; open applies these after
     * Content-Type and Authorization, so an entry with either name overrides them.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Name and value pairs kept in order, so a name may repeat; values are never null because
     * setRequestParameters stores "" in their place.
     */
    private final List<String[]> parameters = new ArrayList<String[]>();

    public void setConnectionTimeout(int millis) {
        this.connectionTimeout = millis;
    }

    public void setSocketTimeout(int millis) {
        this.socketTimeout = millis;
    }

    /** Sends the user and password as HTTP basic authentication. */
    public void setAuthentication(PasswordAuthentication authentication) {
        this.authentication = authentication;
    }

    public void addRequestHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Adds a POST parameter; a null value is sent empty. */
    public void setRequestParameters(String name, String value) {
        // Storing "" keeps a null away from URLEncoder.encode and getBytes later.
        parameters.add(new String[] {name, value == null ? "" : value});
    }

    /** POSTs the parameters url-encoded and returns the response body. */
    public String sendPostRequest(String url) {
        // No cookie name is passed, so index 0 is always null and only the body is returned.
        return sendPostRequest(url, null)[1];
    }

    /**
     * POSTs the parameters url-encoded.
     *
     * @return [0] the response cookie named cookieName as "name=value" (null when absent),
     *         [1] the response body
     */
    public String[] sendPostRequestRequiredRespCookie(String url, String cookieName) {
        return sendPostRequest(url, cookieName);
    }

    /** POSTs the parameters and the body's parts as multipart/form-data. */
    public String sendMultipartPostRequest(String url, Body body) {
        HttpURLConnection connection = null;
        try {
            // A random UUID with its dashes removed gives 32 hex digits, making a boundary that
            // part contents are unlikely to contain.
            String boundary = "----NordeviaBoundary" + UUID.randomUUID().toString().replace("-", "");
            connection = open(url, "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            // Client parameters go first, each as a text part, and the body's parts follow in
            // their order.
            for (String[] parameter : parameters) {
                writeStringPart(out, boundary, parameter[0], parameter[1]);
            }
            for (Body.Part part : body.getParts()) {
                if (part.getFile() != null) {
                    writeFilePart(out, boundary, part.getName(), part.getFile());
                } else {
                    writeStringPart(out, boundary, part.getName(), part.getValue());
                }
            }
            // The closing delimiter has two extra trailing dashes, which end the multipart body.
            out.write(("--" + boundary + "--" + CRLF).getBytes(CHARSET));
            out.close();
            // Closing the output ends the request body before readResponse asks for the status.
            return readResponse(connection);
        } catch (IOException e) {
            // An IOException becomes status 0, so its message reads "0:" followed by the
            // exception's message, and callers that split at the first ':' handle it like an HTTP
            // error.
            throw new NordeviaException("0:" + e.getMessage(), e);
        } finally {
            if (connection != null) {
                // Runs on every path, also when readResponse throws for a status of 400 or more.
                connection.disconnect();
            }
        }
    }

    private String[] sendPostRequest(String url, String cookieName) {
        HttpURLConnection connection = null;
        try {
            connection = open(url, "application/x-www-form-urlencoded; charset=" + CHARSET);
            byte[] content = encodeParameters().getBytes(CHARSET);
            OutputStream out = connection.getOutputStream();
            out.write(content);
            out.close();
            // The body is read first; getResponseCode inside readResponse has already completed
            // the exchange, so the response headers are available to findCookie.
            String body = readResponse(connection);
            String cookie = null;
            if (cookieName != null) {
                cookie = findCookie(connection, cookieName);
            }
            return new String[] {cookie, body};
        } catch (IOException e) {
            throw new NordeviaException("0:" + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Every request is a POST with output on and caches off, and the header map is applied last.
     */
    private HttpURLConnection open(String url, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectionTimeout);
        connection.setReadTimeout(socketTimeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", contentType);
        if (authentication != null) {
            // For example, user "a" and password "b" become "a:b", sent as "Basic YTpi"; NO_WRAP
            // keeps line breaks out of the header value.
            String credentials = authentication.getUserName() + ":" + authentication.getPassword();
            connection.setRequestProperty("Authorization", "Basic "
                    + Base64.encodeToString(credentials.getBytes(CHARSET), Base64.NO_WRAP));
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    private String encodeParameters() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] parameter : parameters) {
            // Puts '&' only between pairs, so an empty list gives an empty body, and the pair
            // ("q", "a b") gives "q=a+b".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(parameter[0], CHARSET)).append('=')
                    .append(URLEncoder.encode(parameter[1], CHARSET));
        }
        return sb.toString();
    }

    private void writeStringPart(OutputStream out, String boundary, String name, String value)
            throws IOException {
        // Each part opens with --boundary and CRLF, then its headers, then a blank line before the
        // value.
        out.write(("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=" + CHARSET + CRLF + CRLF).getBytes(CHARSET));
        out.write(value.getBytes(CHARSET));
        out.write(CRLF.getBytes(CHARSET));
    }

    private void writeFilePart(OutputStream out, String boundary, String name, File file)
            throws IOException {
        // The filename attribute comes from File.getName, and every file is labelled
        // application/octet-stream whatever it holds; FileUtils.copyFile streams its bytes
        // straight into the request.
        out.write(("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes(CHARSET));
        FileUtils.copyFile(file, out);
        out.write(CRLF.getBytes(CHARSET));
    }

    private String readResponse(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        // Error statuses read getErrorStream, which can be null; in that case the body is "" and
        // the message becomes, e.g., "404:".
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String body = in == null ? "" : read(in);
        if (status >= 400) {
            // Thrown only after the body has been read, so the message carries it as
            // "<status>:<body>".
            throw new NordeviaException(status + ":" + body);
        }
        return body;
    }

    private String read(InputStream in) throws IOException {
        try {
            return IOUtils.toString(in, CHARSET);
        } finally {
            // Closed in finally so the stream is released even when reading fails.
            in.close();
        }
    }

    private String findCookie(HttpURLConnection connection, String cookieName) {
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // Header names are compared ignoring case; the status line's entry has a null key,
            // which equalsIgnoreCase rejects.
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String setCookie : header.getValue()) {
                // One header can hold several cookies; the first one whose name matches exactly,
                // case included, is returned as name=value without its attributes.
                for (HttpCookie cookie : HttpCookie.parse(setCookie)) {
                    if (cookie.getName().equals(cookieName)) {
                        return cookie.getName() + "=" + cookie.getValue();
                    }
                }
            }
        }
        return null;
    }
}
