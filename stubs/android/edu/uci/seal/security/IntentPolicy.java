/*
 * Stand-in for the modified platform's android.edu.uci.seal.security.IntentPolicy, which the device's
 * Android provides: one value per PolicyKey.
 */
package android.edu.uci.seal.security;

import java.util.EnumMap;
import java.util.Map;

public class IntentPolicy {
    private final Map<PolicyKey, String> values = new EnumMap<>(PolicyKey.class);

    public void setPolicyKeyValue(PolicyKey key, String value) {
        values.put(key, value);
    }

    public String getPolicyKeyValue(PolicyKey key) {
        return values.get(key);
    }
}
