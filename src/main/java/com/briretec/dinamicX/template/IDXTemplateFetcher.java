/*
 * Requests templates for the given tids and reports through callback.
 */
package com.briretec.dinamicX.template;

import java.util.List;

public interface IDXTemplateFetcher {
    void request(List<String> tids, IDXTemplateFetcherCallback callback);
}
