/*
 * Lifecycle callbacks for a single request, keyed by request id, matching the method names
 * ApiResponseHandler resolves reflectively.
 */
package unnamed;

public interface ApiCallback<T> {

    void onStart(int rquestId);

    void onSuccess(T data, int requestId);

    void onFailure(int requestId);

    void onFinish(int requestId);

    void onCache(T data, int requestId);

    void onLoginOut(int requestId);

    void onOptionFast(int explain, int requestId);
}
