/*
 * Empty marker type that carries response handlers until callers cast them back.
 */
package com.belnotec.ump_mtop_plugin;

public interface IMtopResponseHandler {
}
