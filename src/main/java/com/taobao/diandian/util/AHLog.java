package com.taobao.diandian.util;

import com.briretec.client.config.provider.AHLogProvider;
import com.briretec.client.config.provider.ILogProvider;

/**
 * Static facade: every call forwards to one shared provider.
 */
public class AHLog {

  private static ILogProvider ahLogProvider = new AHLogProvider();

  /**
   * Replaces the provider for all callers; passing null turns every log method into a no-op.
   */
  public static void setAHLogProvider(ILogProvider logProvider){
    ahLogProvider = logProvider;
  }

  /**
   * 打印debug级别日志.若需要传入多个信息片段，可使用该接口，由日志框架拼接
   * @param tag  标识一个独特的业务或模块
   * @param seq  标识一个辅助信息
   * @param args 若有多个参数，需传入String[]
   */
  public static void Logd(String tag,String seq, String... args) {
    if(ahLogProvider != null){
      // With a single string argument, Java picks the (tag, seq, log) overload instead of this
      // one. Here the pieces are joined with commas.
      ahLogProvider.d(tag,append(seq,args));
    }
  }

  /**
   * 打印debug级别日志
   * @param tag  标识一个独特的业务或模块
   * @param seq  标识一个辅助信息
   * @param log  需打印的日志内容
   */
  public static void Logd(String tag,String seq, String log) {
    if(ahLogProvider != null){
      ahLogProvider.d(tag,append(seq,log));
    }
  }

  /**
   * 打印debug级别日志
   * @param tag  标识一个独特的业务或模块
   * @param log  需打印的日志内容
   */
  public static void Logd(String tag,String log) {
    Logd(tag,null, log);
  }

  /**
   * 打印info级别日志.若需要传入多个信息片段，可使用该接口，由日志框架拼接
   * @param tag  标识一个独特的业务或模块
   * @param seq  标识一个辅助信息
   * @param args 需打印的日志内容
   */
  public static void Logi(String tag,String seq, String... args) {
    if(ahLogProvider != null){
      ahLogProvider.i(tag,append(seq,args));
    }
  }

  /**
   * 打印info级别日志
   * @param tag  标识一个独特的业务或模块
   * @param seq  标识一个辅助信息
   * @param log  需打印的日志内容
   */
  public static void Logi(String tag,String seq, String log) {
    if(ahLogProvider != null){
      ahLogProvider.i(tag,append(seq,log));
    }
  }

  /**
   * 打印info级别日志
   * @param tag  标识一个独特的业务或模块
   * @param log  需打印的日志内容
   */
  public static void Logi(String tag,String log) {
    Logi(tag,null,log);
  }

  /**
   * 打印verbose级别日志
   * @param tag  标识一个独特的业务或模块
   * @param seq  标识一个辅助信息
   * @param log  需打印的日志内容
   */
  public static void Logv(String tag,String seq, String log) {
    if(ahLogProvider != null){
      ahLogProvider.v(tag,append(seq,log));
    }
  }

  /**
   * 打印verbose级别日志
   * @param tag  标识一个独特的业务或模块
   * @param log  需打印的日志内容
   */
  public static void Logv(String tag,String log) {
    if(ahLogProvider != null){
      ahLogProvider.v(tag,log);
    }
  }

  /**
   * 打印warn级别日志
   * @param tag  标识一个独特的业务或模块
   * @param seq  标识一个辅助信息
   * @param log  需打印的日志内容
   */
  public static void Logw(String tag,String seq, String log) {
    if(ahLogProvider != null){
      ahLogProvider.w(tag,append(seq,log));
    }
  }

  /**
   * 打印warn级别日志
   * @param tag  标识一个独特的业务或模块
   * @param log  需打印的日志内容
   */
  public static void Logw(String tag,String log) {
    Logw(tag,null,log);
  }

  /**
   *  打印Exception错误信息
   * @param tag  标识一个独特的业务或模块
   * @param seq  标识一个辅助信息
   * @param exception 异常内容
   */
  public static void Loge(String tag,String seq, String exception) {
    if(ahLogProvider != null){
      ahLogProvider.e(tag,append(seq,exception));
    }
  }

  /**
   *  打印Error错误信息
   * @param tag  标识一个独特的业务或模块
   * @param exception 异常内容
   */
  public static void Loge(String tag,String exception) {
    Loge(tag,null,exception);
  }

  /**
   *  打印Exception错误信息
   * @param tag  标识一个独特的业务或模块
   * @param seq 异常描述
   * @param exception 异常信息
   */
  public static void Loge(String tag,String seq, Throwable exception) {
    // seq is passed on as the message text and no "[seq:...]" prefix is added, e.g. Loge("t",
    // "read failed", e) logs "read failed" together with e.
    Loge(tag,null,seq,exception);
  }

  /**
   *  打印Exception错误信息
   * @param tag  标识一个独特的业务或模块
   * @param seq 标识一个辅助信息
   * @param log 异常信息
   * @param exception 异常信息
   */
  public static void Loge(String tag,String seq, String log, Throwable exception) {
    if(ahLogProvider != null){
      ahLogProvider.e(tag,append(seq,log),exception);
    }
  }

  /**
   *  打印warn级别的异常信息
   * @param tag  标识一个独特的业务或模块
   * @param seq  异常描述
   * @param exception 异常信息
   */
  public static void Logw(String tag,String seq, Throwable exception) {
    // Same shape as Loge above: seq becomes the message and carries no prefix.
    Logw(tag,null,seq,exception);
  }

  /**
   *  打印warn级别的异常信息
   * @param tag  标识一个独特的业务或模块
   * @param seq  标识一个辅助信息
   * @param log  异常描述
   * @param exception 异常信息
   */
  public static void Logw(String tag,String seq, String log,Throwable exception) {
    if(ahLogProvider != null){
      ahLogProvider.w(tag,append(seq,log),exception);
    }
  }

  /**
   * Example: append("7", "a", "b") gives "[seq:7]|a,b"; append(null, "a") gives "a".
   */
  private static String append(String seq,String... args){
    StringBuilder log = new StringBuilder();
    if(seq != null){
      log.append("[seq:").append(seq).append("]|");
    }
    // A null args array yields only the prefix, or "" without a seq; a null element is written as
    // "null".
    if (args != null) {
      for(int i = 0; i < args.length;i++){
        log.append(args[i]);
        if(i < args.length - 1){
          log.append(",");
        }
      }
    }
    return log.toString();
  }

  /**
   * 设置是否开启tlog输出
   */
  public static void setTLogEnabled(boolean enabled){
    // Only the built-in AHLogProvider supports this; with any other provider, or none, the call
    // has no effect.
    if(ahLogProvider != null && ahLogProvider instanceof AHLogProvider){
      ((AHLogProvider)ahLogProvider).setTLogEnabled(enabled);
    }
  }

  public static void setPrintLog(boolean printLog) {
    if(ahLogProvider instanceof AHLogProvider) {
      ((AHLogProvider)ahLogProvider).setPrintLog(printLog);
    }
  }
}
