/*
 * Declares an empty serializable type with no fields or methods.
 */
package com.dramelor.sdk.entry;

import java.io.Serializable;

public class NetBean implements Serializable
{
}
