// Stand-in for the attribution SDK's config: a plain value the handler keeps.
package com.adjust.sdk;

/** SDK config handed to an ActivityHandler. */
public class AdjustConfig {
}
