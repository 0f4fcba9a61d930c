/*
 * Stand-in for the modified platform's android.edu.uci.seal.security.PolicyKey, which the device's
 * Android provides: only the keys that this app uses.
 */
package android.edu.uci.seal.security;

public enum PolicyKey {
    CALLING_PACKAGE_NAME,
    CALLING_COMPONENT_NAME,
    TARGET_PACKAGE_NAME,
    TARGET_COMPONENT_NAME,
    ACTION
}
