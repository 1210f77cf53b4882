/*
 * An empty class declaring no fields, constructors or methods.
 */
package com.briretec.dinamicX.template;

public class AlihDinamicXTemplateManager {
}
