// A stand-in for the App Center Push service, which is not served (appcenter-push is not in any repository used here).
package com.microsoft.appcenter.push;

/**
 * Only the member MainActivity calls. It is not an AppCenterService, so AppCenter.start logs it as
 * an unusable service and starts the others; no push messages arrive.
 */
public final class Push {

    private Push() {
    }

    /** The Firebase sender id would configure the push service; the stand-in has none to configure. */
    public static void setSenderId(String senderId) {
    }
}
