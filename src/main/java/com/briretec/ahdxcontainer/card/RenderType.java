/*
 * String keys naming the DinamicX and native render types.
 */
package com.briretec.ahdxcontainer.card;

public class RenderType {
    public static String RENDER_TYPE_DX = "dx";
    public static String RENDER_TYPE_NATIVE = "native";

}
