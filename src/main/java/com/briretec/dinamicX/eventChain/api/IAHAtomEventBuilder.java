/*
 * Factory contract producing an IAHAtomEvent; the Builders shown here each return a new instance.
 */
package com.briretec.dinamicX.eventChain.api;

public interface IAHAtomEventBuilder {
    IAHAtomEvent build();
}
