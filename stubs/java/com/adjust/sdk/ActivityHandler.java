// Stand-in for the attribution SDK's activity handler: keeps the sharing settings and config it is given.
package com.adjust.sdk;

/** Holds the third-party sharing settings and the config handed to it. */
public class ActivityHandler {
    public AdjustThirdPartySharing thirdPartySharing;
    public AdjustConfig config;

    /** Keeps the sharing settings on the handler. */
    public static void U(AdjustThirdPartySharing sharing, ActivityHandler handler) {
        handler.thirdPartySharing = sharing;
    }

    /** Keeps the config on the handler. */
    public static void g(ActivityHandler handler, AdjustConfig config) {
        handler.config = config;
    }
}
