/*
 * Carries one call through Volley. The constructor stores the method, URL, target class, body,
 * headers and listener. Volley then asks for the headers and body, passes the raw response to
 * parseNetworkResponse on its network thread, and hands the decoded object to deliverResponse on
 * the main thread.
 */
package com.oblatec.stlcbw.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.oblatec.stlcbw.common.interfaces.ETaggable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request that sends the given headers and an optional body as JSON, and decodes the
 * response with Gson into the given class. An ETaggable result gets the response's ETag header.
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * One Gson per request, used both to encode the body and to decode the response.
     */
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Object body;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Object body, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.body = body;
        this.headers = headers;
        this.listener = listener;
    }

    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Map<String, String> headers) {
        // A GET with no body, so getBody returns null and no content is sent.
        this(Method.GET, url, clazz, null, listener, errorListener, headers);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // When headers is null, Volley's default applies, which is an empty map.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return body != null ? gson.toJson(body).getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8 when none is
            // named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            T result = gson.fromJson(json, clazz);
            String etag = response.headers != null ? response.headers.get("ETag") : null;
            // The ETag is set after decoding, so it reaches the listener together with the data.
            if (result instanceof ETaggable && etag != null) {
                ((ETaggable) result).setEtag(etag);
            }
            // parseCacheHeaders gives Volley the cache entry built from the response's cache
            // headers.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Malformed JSON becomes a ParseError for the error listener instead of an uncaught
            // exception on the network thread.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
