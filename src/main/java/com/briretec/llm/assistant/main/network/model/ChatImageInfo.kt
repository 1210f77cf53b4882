/*
 * Describes an uploaded image by its oss key, url and size; width, height and type default to 0.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject

class ChatImageInfo(
    val ossKey: String? = null,
    val fileUrl: String? = null,
    val width: Int? = 0,
    val height: Int? = 0,
    val type: Int = 0,
): IMTOPDataObject
