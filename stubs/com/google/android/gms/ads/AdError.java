// Stand-in for the ads SDK, which is not served here: only the members SpeakIt calls, no network.
package com.google.android.gms.ads;

/**
 * Empty in this stub, whereas the SDK's AdError carries a code, a message and a domain.
 */
public class AdError {
}
