package com.welderia.http;

/**
 * What MediaServerServiceImpl hands out through its binder.
 */
public interface MediaServerService {

}
