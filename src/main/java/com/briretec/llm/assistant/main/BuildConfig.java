package com.briretec.llm.assistant.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
