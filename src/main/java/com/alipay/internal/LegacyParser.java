/*
 * Deprecated JsonParser subclass whose constructors only forward to the parent. The single-string
 * form supplies ParseConfig.getDefault().
 */
package com.alipay.internal;

@Deprecated
public class LegacyParser extends JsonParser {
    public LegacyParser(String input) {
        this(input, ParseConfig.getDefault());
    }

    public LegacyParser(String input, ParseConfig config) {
        super(input, config);
    }

    /**
     * Passes the array, its length, the config and the feature flags through unchanged.
     */
    public LegacyParser(char[] input, int length, ParseConfig config, int features) {
        super(input, length, config, features);
    }

    public LegacyParser(String input, ParseConfig config, int features) {
        super(input, config, features);
    }
}
