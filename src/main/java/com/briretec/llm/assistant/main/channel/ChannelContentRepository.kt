package com.briretec.llm.assistant.main.channel

import com.briretec.llm.assistant.mvvm.BaseRepository

/**
 * 频道内容数据仓库
 */
class ChannelContentRepository : BaseRepository
