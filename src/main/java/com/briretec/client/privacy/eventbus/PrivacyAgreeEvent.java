/*
 * Declares an empty class with no fields or methods, so only its type carries meaning.
 */
package com.briretec.client.privacy.eventbus;

public class PrivacyAgreeEvent {
}
