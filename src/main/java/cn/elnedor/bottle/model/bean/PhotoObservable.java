/*
 * Pairs a pending upload request for an album photo with the path of the local file being sent.
 */
package cn.elnedor.bottle.model.bean;

import cn.elnedor.bottle.http.HttpResponse;

import io.reactivex.Observable;

/**
 * Description:相册图片上传过程中捕获接口对象
 */
public class PhotoObservable {
  private Observable<HttpResponse<Photo>> response;
  /**
   * Lets a caller match an upload result to the picture it came from.
   */
  private String localPath;

  public Observable<HttpResponse<Photo>> getResponse() {
    return response;
  }

  public void setResponse(Observable<HttpResponse<Photo>> response) {
    this.response = response;
  }

  public String getLocalPath() {
    return localPath;
  }

  public void setLocalPath(String localPath) {
    this.localPath = localPath;
  }
}
