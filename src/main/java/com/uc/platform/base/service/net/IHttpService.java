/*
 * Runs a request now or in the background with a callback, and stops one in flight.
 */
package com.uc.platform.base.service.net;

import com.uc.platform.base.service.IService;

/** Carries out the platform's HTTP requests. */
public interface IHttpService extends IService {
    HttpResponse execute(HttpRequest request);

    void enqueue(HttpRequest request, HttpCallback callback);

    void cancel(HttpRequest request);
}
