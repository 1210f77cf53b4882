/*
 * Receives either the parsed template response or a bare error.
 */
package com.briretec.dinamicX.template;

public interface IDXTemplateFetcherCallback {

    void onSuccess(DXTemplateResponse response);

    void onError();
}
