package com.briretec.client.usertrack.provider;

import android.view.View;

import java.util.Map;

/**
 * 页面跟踪需要在页面rende方式处调用 pageAppear pageDisAppear
 * 目前仅设计增加 视图曝光，点击，自定义事件
 */

public interface IUserTrackProvider {

  /**
   * 视图曝光
   *
   * @param pageName    页面名称
   * @param view        需要曝光的view，会加到ignorer中
   * @param arg1        点击的view唯一标识，主要需要他能反查其他数据，可以通过arg1 -> pageName，从bi系统中查到两个id都出现的页面就是其关联
   * @param arg2        点击的view唯一标识，考虑到需要得到一个view所有关联的界面，那么只需要埋设一个arg1，通过bi查询其他arg2的pv分布即可
   * @param kvs         view需要埋设的业务字段
   */
  void viewExposureBind(String pageName, View view, String arg1, String arg2, Map<String, String> kvs);

  /**
   * 视图曝光
   *
   * @param pageName    页面名称
   * @param view        需要曝光的view，会加到ignorer中
   * @param arg1        点击的view唯一标识
   * @param kvs         view需要埋设的业务字段
   */
  void viewExposureBind(String pageName, View view, String arg1, Map<String, String> kvs);

  /**
   * Same as the four-argument bind without arg2. commitImmediately chooses whether this exposure
   * is submitted right away.
   */
  void viewExposureBind(String pageName, View view, String arg1, Map<String, String> kvs,boolean commitImmediately);

  /**
   * 视图曝光bind
   *
   * @param pageName         页面名称
   * @param view             需要曝光的view，会加到ignorer中
   * @param arg1             点击的view唯一标识，主要需要他能反查其他数据，可以通过arg1 -> pageName，从bi系统中查到两个id都出现的页面就是其关联
   * @param arg2             点击的view唯一标识，考虑到需要得到一个view所有关联的界面，那么只需要埋设一个arg1，通过bi查询其他arg2的pv分布即可
   * @param kvs              view需要埋设的业务字段
   * @param commitImmediately 是否立即提交
   */
  void viewExposureBind(String pageName, View view, String arg1, String arg2, Map<String, String> kvs, boolean commitImmediately);

  /**
   * 立即提交视图曝光点，用于当同一个view曝光pv比较多
   *
   * @param arg1 点击的view唯一标识，主要需要他能反查其他数据，可以通过arg1 -> pageName，从bi系统中查到两个id都出现的页面就是其关联
   */
  void setCommitImmediatelyBindExposureData(String arg1);

  /**
   * 视图点击
   *
   * @param pageName         界面名称
   * @param arg1             点击的view唯一标识，主要需要他能反查其他数据，可以通过arg1 -> pageName，从bi系统中查到两个id都出现的页面就是其关联
   * @param arg2             点击的view唯一标识，考虑到需要得到一个view所有关联的界面，那么只需要埋设一个arg1，通过bi查询其他arg2的pv分布即可
   * @param customProperties view需要埋设的业务字段
   */
  void viewClicked(String pageName, String arg1, String arg2, Map<String, String> customProperties);

  /**
   * Click event without arg2.
   */
  void viewClicked(String pageName, String arg1, Map<String, String> customProperties);

  /**
   * Click event with arg2. commitImmediately chooses whether the event is submitted right away.
   */
  void viewClicked(String pageName, String arg1, String arg2, Map<String, String> customProperties, boolean commitImmediately);

  /**
   * Click event without arg2, with the commitImmediately choice.
   */
  void viewClicked(String pageName, String arg1, Map<String, String> customProperties, boolean commitImmediately);

  /**
   * 自定义view曝光
   */
  void viewExposuredCustom(String pageName, String arg1, Map<String, String> customProperties);

  /**
   * Custom exposure with the commitImmediately choice, as in the view exposure bind.
   */
  void viewExposuredCustom(String pageName, String arg1, Map<String, String> customProperties, boolean commitImmediately);

  /**
   * 自定义事件
   *
   * @param evetId           MonitorEventID.CUSTOM
   * @param pageName         调用该事件的page名称
   * @param eventType        事件类型
   * @param arg1             自定义事件唯一标识
   * @param arg2             自定义事件唯一标识
   * @param customProperties 自定义业务字段
   */
  void custom(String pageName, int evetId, String arg1, String arg2, String eventType, Map<String, String> customProperties);

  /**
   * 添加视图曝光，点击等的忽略
   * 这里点击，曝光都会封装成event，里面会关联页面，所以就把通用事件忽略掉了
   */
  void setIgnorerExposureView(View ignorerView);

  /**
   * 手动触发提交曝光事件
   */
  void refreshExposureData();

  /**
   * 手动触发提交曝光事件
   * <p>
   * 在activity.onPause中触发，pageDisappear之前
   *
   * @param extParams extParams
   */
  void refreshExposureData(String extParams);

  /**
   * 手动触发提交曝光事件
   * <p>
   * 在view为fragment时，可调用手动触发提交曝光数据
   * 以及widget手动触发提交曝光数据
   *
   * @param pageName    pageName
   * @param extParams extParams
   */
  void refreshExposureData(String pageName, String extParams);

  /**
   * 手动触发提交曝光事件
   * <p>
   * 在view为fragment时，可调用手动触发提交曝光数据
   * 以及widget手动触发提交曝光数据
   *
   * @param pageName  pageName
   * @param objectId  objectId
   * @param extParams extParams
   */
  void refreshExposureData(String pageName, String objectId, String extParams);

  /**
   * 设置全局属性
   */
  void setGlobalProperty(String key, String value);

  /**
   * 页面加载事件
   */
  void pageAppear(Object pageObject, String pageName, String appearType, Map<String, String> properties);

  /**
   * Like pageAppear, but as the name says the page is not skipped (see skipPage). This form
   * carries no appearType or properties.
   */
  void pageAppearDonotSkip(Object pageObject, String pageName);

  /**
   * Same as the two-argument form, with appearType and properties passed as in pageAppear.
   */
  void pageAppearDonotSkip(Object pageObject, String pageName, String appearType, Map<String, String> properties);

  /**
   * 页面消失事件
   */
  void pageDisAppear(Object pageObject);

  /**
   * 跳过某个页面
   *
   * @param pageObject pageObject
   */
  void skipPage(Object pageObject);

  /**
   * 动态更新某个页面
   *
   * @param pageObject pageObject
   * @param params     params
   */
  void updatePageProperties(Object pageObject, Map<String, String> params);

  /**
   * 下一个启动的页面，添加额外信息，关联其他数据，比如页面a，b关联，这里会建立一个索引，唯一识别a，b在这个情况
   *
   * @param params params 字段可以变化，只要是可以唯一识别b即可
   */
  void updateNextPageProperties(Map<String, String> params);
}
