// Stand-in for the Singular SDK (attribution analytics, not served here): holds the app's key and secret; sends nothing.
package com.singular.sdk;

public class SingularConfig {
    public final String apiKey;
    public final String secret;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }
}
