/*
 * Contract for pages that expose their own URL and a page-type string.
 */
package com.briretec.client.base;

public interface IUrlPage {

    public String getPageUrl();

    public String getPageType();
}
