// Stand-in for the Ping An ESSC (electronic social-security card) SDK's callback, which no public registry
// serves: the ESSC pages report the user's outcome through it.
package hc.mhis.paic.com.essclibrary.listener;

public interface ESSCCallBack {

    /** The ESSC pages' answer, a JSON object as text. */
    void onESSCResult(String result);
}
