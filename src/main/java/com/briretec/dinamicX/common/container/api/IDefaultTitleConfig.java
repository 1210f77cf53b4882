package com.briretec.dinamicX.common.container.api;

/**
 * 容器自定义标题配置类
 */
public interface IDefaultTitleConfig{
/**
 * 是否显示标题
 *
 * @return
 */
boolean showDefaultTitle();
/**
 * 获取标题
 *
 * @return
 */
String getTitleName();
/**
 * 是否可以返回
 *
 * @return
 */
boolean enableTitleBack();
}
