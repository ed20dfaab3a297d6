package com.welderia.http;

import org.apache.http.protocol.HttpRequestHandler;

/**
 * The HTTP server of the process, as its binder hands it out. Requests go to the handler whose
 * pattern matches the request path ("*" matches every path).
 */
public interface HttpServerService {

    void addHandler(String pattern, HttpRequestHandler handler);

    void removeHandler(String pattern);

}
