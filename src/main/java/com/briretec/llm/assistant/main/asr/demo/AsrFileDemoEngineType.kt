/*
 * Lists the engines the file-transcription demo can run, each with a name used in reports.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.briretec.llm.assistant.main.asr.AsrEngineFactory

enum class AsrFileDemoEngineType(val reportName: String) {
    FUN_ASR("FunASR 文件流"),
    VOLCENGINE_FILE("火山引擎 FILE");

    companion object {
        /**
         * Picks the demo engine matching the type AsrEngineFactory resolves.
         */
        fun resolveDefault(): AsrFileDemoEngineType {
            return when (AsrEngineFactory.resolveEngineType()) {
                AsrEngineFactory.EngineType.FUN_ASR -> FUN_ASR
                AsrEngineFactory.EngineType.VOLCENGINE -> VOLCENGINE_FILE
            }
        }
    }
}
