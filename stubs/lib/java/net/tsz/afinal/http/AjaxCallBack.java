// Stand-in for a library no registry serves: the HTTP callback type the app's request code
// subclasses. Written from the app's callers only.
package net.tsz.afinal.http;

/**
 * Result callback of a FinalHttp request, called on the main thread. The methods do nothing by
 * default, so subclasses may call super.
 */
public class AjaxCallBack<T> {

    /** Called with the reply body of a 2xx reply. */
    public void onSuccess(T t) {
    }

    /**
     * Called when the request failed.
     *
     * @param t       what went wrong (never null)
     * @param errorNo the HTTP status of a non-2xx reply, or 0 when no reply arrived
     * @param strMsg  the reply body of a non-2xx reply, or a description of the failure
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
