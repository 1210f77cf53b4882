/*
 * Runs one HTTP request described by its public fields and returns the result as an HttpResponse.
 * The method string chooses the path. A "get" request is sent over a plain connection and retried
 * up to three times. A "post" request either writes an in-memory body or hands a body or file to
 * NetworkHelper.postFile. Failures are logged and encoded in the response code instead of being
 * thrown, and the request URL is stamped on the direct-connection results.
 */
package com.efs.sdk.base.core.util.request;

import com.efs.sdk.base.core.common.Logger2;
import com.efs.sdk.base.core.net.NetworkHelper;
import com.efs.sdk.base.core.util.IoUtils2;
import com.efs.sdk.base.core.util.concurrent.ITask;
import com.efs.sdk.base.http.HttpEnv$SingletonHolder;
import com.efs.sdk.base.http.HttpResponse;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public final class HttpRequestTask implements ITask {
  /**
   * A non-null, non-empty body selects the in-memory post paths. Otherwise the file is posted.
   */
  public byte[] body;
  public File file;
  /**
   * Only consulted for a post with a non-empty body: it sends that body through
   * NetworkHelper.postFile instead of a direct connection.
   */
  public boolean useAltSend = false;
  public String method;
  public String url;
  public Map headers;
  public HashMap params;

  public final HttpResponse action() {
    String requestMethod = this.method;
    // A null method throws NullPointerException here, before any branch is taken. Matching is
    // exact and case-sensitive, so "GET" falls into the unsupported branch and returns null.
    requestMethod.getClass();
    if (!requestMethod.equals("get")) {
      if (!requestMethod.equals("post")) {
        StringBuilder message = new StringBuilder("request not support method '");
        message.append(this.method);
        message.append("'");
        Logger2.info("WPK.Http", message.toString());
        return null;
      }
      byte[] postBody = this.body;
      if (postBody != null && postBody.length > 0) {
        String requestUrl = this.url;
        Map requestHeaders = this.headers;
        if (this.useAltSend) {
          // The factory object is cast to NetworkHelper and null-checked by getClass(). The calls
          // that follow are static, so the instance itself is not otherwise used.
          NetworkHelper networkHelper = (NetworkHelper) HttpEnv$SingletonHolder.instance.mIPullViewLoadingFactory;
          networkHelper.getClass();
          return NetworkHelper.postFile(requestUrl, requestHeaders, null, postBody);
        }
        NetworkHelper networkHelper = (NetworkHelper) HttpEnv$SingletonHolder.instance.mIPullViewLoadingFactory;
        networkHelper.getClass();
        // This fresh response is returned as is when an exception other than the two caught by
        // type occurs before readResponse replaces it.
        HttpResponse httpResponse = new HttpResponse();
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        try {
          connection = NetworkHelper.openConnection2(requestUrl, requestHeaders);
          connection.setRequestMethod("POST");
          connection.setRequestProperty("Connection", "close");
          outputStream = connection.getOutputStream();
          outputStream.write(postBody);
          httpResponse = NetworkHelper.readResponse(connection);
        } catch (UnknownHostException e) {
          // -2 marks a host lookup failure, -3 a socket timeout. Other failures keep the
          // response's default code.
          httpResponse.setHttpCode(-2);
          StringBuilder message = new StringBuilder("post data to '");
          message.append(requestUrl);
          message.append("' error， maybe network is disconnect");
          Logger2.error("WPK.Http", message.toString(), e);
        } catch (SocketTimeoutException e) {
          httpResponse.setHttpCode(-3);
          StringBuilder message = new StringBuilder("post file '");
          message.append(requestUrl);
          message.append("' error");
          Logger2.error("WPK.Http", message.toString(), e);
        } catch (Throwable e) {
          StringBuilder message = new StringBuilder("post data '");
          message.append(requestUrl);
          message.append("' error");
          Logger2.error("WPK.Http", message.toString(), e);
        } finally {
          // These run even when openConnection2 threw, in which case both are still null.
          IoUtils2.closeQuietly(outputStream);
          NetworkHelper.closeConnection(connection);
        }
        httpResponse.setReqUrl(requestUrl);
        return httpResponse;
      }
      NetworkHelper networkHelper = (NetworkHelper) HttpEnv$SingletonHolder.instance.mIPullViewLoadingFactory;
      String requestUrl = this.url;
      Map requestHeaders = this.headers;
      File requestFile = this.file;
      networkHelper.getClass();
      // Reached when the body is null or empty. The file goes to postFile, with a null body.
      return NetworkHelper.postFile(requestUrl, requestHeaders, requestFile, null);
    }
    String requestUrl = this.url;
    Map requestHeaders = this.headers;
    NetworkHelper networkHelper = (NetworkHelper) HttpEnv$SingletonHolder.instance.mIPullViewLoadingFactory;
    networkHelper.getClass();
    HttpResponse httpResponse = new HttpResponse();
    // Attempts run back to back with no delay, and each opens and closes its own connection. The
    // response object is shared across attempts. A generic Throwable does not reset the code, so
    // for example -2, then generic, then generic ends with -2.
    for (int i = 0; i < 3; i++) {
      HttpURLConnection connection = null;
      try {
        connection = NetworkHelper.openConnection2(requestUrl, requestHeaders);
        connection.setRequestMethod("GET");
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("Connection", "close");
        connection.connect();
        httpResponse = NetworkHelper.readResponse(connection);
        // A successful read ends the retries. Only failures reach the next attempt.
        break;
      } catch (UnknownHostException e) {
        httpResponse.setHttpCode(-2);
        StringBuilder message = new StringBuilder("get request '");
        message.append(requestUrl);
        message.append("' error， maybe network is disconnect");
        Logger2.error("WPK.Http", message.toString(), e);
      } catch (SocketTimeoutException e) {
        httpResponse.setHttpCode(-3);
        StringBuilder message = new StringBuilder("post file '");
        message.append(requestUrl);
        message.append("' error");
        Logger2.error("WPK.Http", message.toString(), e);
      } catch (Throwable e) {
        StringBuilder message = new StringBuilder("get request '");
        message.append(requestUrl);
        message.append("' error");
        Logger2.error("WPK.Http", message.toString(), e);
      } finally {
        NetworkHelper.closeConnection(connection);
      }
    }
    // After three failures, the returned response carries the code from the last typed failure,
    // with the URL set.
    httpResponse.setReqUrl(requestUrl);
    return httpResponse;
  }
}
