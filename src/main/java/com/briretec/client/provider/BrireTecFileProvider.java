/*
 * Inherits all behaviour from the androidx FileProvider and adds no members.
 */
package com.briretec.client.provider;

import androidx.core.content.FileProvider;

public class BrireTecFileProvider extends FileProvider {
}
