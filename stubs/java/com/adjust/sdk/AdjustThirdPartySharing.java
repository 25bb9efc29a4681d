// Stand-in for the attribution SDK's third-party sharing settings: a plain value the handler keeps.
package com.adjust.sdk;

/** Third-party sharing settings handed to an ActivityHandler. */
public class AdjustThirdPartySharing {
}
