package com.briretec.llm.assistant.main.asr

import com.briretec.llm.assistant.main.utils.CatchUtils
import com.taobao.diandian.util.AHLog

/**
 * ASR 引擎工厂
 * 根据配置创建对应的语音识别引擎实例
 */
object AsrEngineFactory {

    private const val TAG = "AsrEngineFactory"

    /**
     * 引擎类型枚举
     */
    enum class EngineType {
        /** FunASR 引擎 */
        FUN_ASR,

        /** 火山引擎 */
        VOLCENGINE
    }

    /**
     * 创建 ASR 引擎实例
     * @param type 引擎类型，不传则根据配置自动选择
     * @return 对应的 AsrEngine 实例
     */
    fun create(type: EngineType = resolveEngineType()): AsrEngine {
        // With no type passed, resolveEngineType() runs on each call, so a changed override or
        // config affects the next engine created.
        AHLog.Logi(TAG, "Creating ASR engine: $type")
        return when (type) {
            // Each call builds a new engine; the caller owns it and should call release().
            EngineType.FUN_ASR -> FunAsrManager()
            EngineType.VOLCENGINE -> VolcengineAsrManager()
        }
    }

    /**
     * 解析当前应使用的引擎类型
     * 优先级：
     * 1. Debug 模式下的调试覆盖配置 (AsrDebugConfig)
     * 2. CatchUtils.getAsrEngine() 配置值 (从 multiple_qa)
     *
     * @return 引擎类型
     */
    fun resolveEngineType(): EngineType {
        // 1. 优先检查 debug 覆盖配置
        val overrideType = AsrDebugConfig.getOverrideEngineType()
        // The debug override wins over the remote config.
        if (overrideType != null) {
            AHLog.Logd(TAG, "Using debug override engine: $overrideType")
            return overrideType
        }

        // 2. 使用 multiple_qa 配置的 asr_engine 字段
        val asrEngine = CatchUtils.getAsrEngine()
        // Any value other than "doubao" falls back to FUN_ASR.
        val type = when (asrEngine) {
            "qwen" -> EngineType.FUN_ASR
            "doubao" -> EngineType.VOLCENGINE
            else -> EngineType.FUN_ASR
        }
        AHLog.Logd(TAG, "Using multiple_qa config asr_engine: $asrEngine -> $type")
        return type
    }
}
