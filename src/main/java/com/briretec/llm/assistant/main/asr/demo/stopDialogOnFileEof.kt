/*
 * Stops the NUI dialog once the file has been fully read, then arms that generation's finish
 * timeout with allowPartial.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.alibaba.idst.nui.NativeNui

/**
 * 本地文件读完后，调用 stopDialog() 主动结束识别。
 */
internal fun stopDialogOnFileEof(
    engine: AsrFileDemoEngine,
    generation: Int,
    dialogNui: NativeNui?
) {
    runCatching { dialogNui?.stopDialog() }

    engine.scheduleDialogFinishTimeout(
        expectedGeneration = generation,
        allowPartial = true
    )
}
