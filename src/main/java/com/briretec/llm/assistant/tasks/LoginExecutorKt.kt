package com.briretec.llm.assistant.tasks
