/*
 * Holds one forwarded request and response record as immutable values, assembled through a fluent
 * Builder whose setters each return the same builder so calls can be chained. build copies
 * whatever has been set. Fields never set stay empty strings or empty maps, so a record built from
 * request data alone has no response headers and empty content.
 */
package com.briretec.llm.assistant.main.qa.stream

class AntMainForwardData(
    val url: String,
    val apiName: String,
    val requestParam: String,
    val requestHeaders: Map<String, String>,
    val responseHeaders: Map<String, List<String>>,
    val content: String
) {

    /**
     * The builder is mutable, and each setter overwrites the previous value; build can be called
     * more than once, producing a separate record from the current values each time.
     */
    class Builder {
        private var url: String = ""
        private var apiName: String = ""
        private var requestParam: String = ""
        private var requestHeaders: Map<String, String> = emptyMap()
        private var responseHeaders: Map<String, List<String>> = emptyMap()
        private var content: String = ""

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun apiName(apiName: String): Builder {
            this.apiName = apiName
            return this
        }

        fun requestParam(requestParam: String): Builder {
            this.requestParam = requestParam
            return this
        }

        fun requestHeaders(requestHeaders: Map<String, String>): Builder {
            this.requestHeaders = requestHeaders
            return this
        }

        fun responseHeaders(responseHeaders: Map<String, List<String>>): Builder {
            this.responseHeaders = responseHeaders
            return this
        }

        fun content(content: String): Builder {
            this.content = content
            return this
        }

        fun build(): AntMainForwardData {
            return AntMainForwardData(
                url = url,
                apiName = apiName,
                requestParam = requestParam,
                requestHeaders = requestHeaders,
                responseHeaders = responseHeaders,
                content = content
            )
        }
    }
}
