/*
 * Receives the response body fetched by Http.getHttp, called on its worker thread.
 */
package cn.wellevex.classes;

public interface HttpCallBack {
    void work(String json);
}
