/*
 * A custom commonmark block node that carries an image's attributes as mutable fields; strings
 * default to empty, sizes to zero and bbox to null.
 */
package com.briretec.llm.assistant.main.chat.model

import org.commonmark.node.CustomBlock

class ImgNode : CustomBlock() {
    var key: String = ""
    var imageUrl: String = ""
    var caption: String = ""
    var publisherIcon: String = ""
    var licenseText: String = ""
    var docId: String = ""
    var subscript: String = ""
    var bbox: List<Int>? = null
    var bboxDocOssKey: String? = null
    var notFound: Boolean = false
    var height: Int = 0
    var width: Int = 0
    var bboxPageIndex: String = ""
}
