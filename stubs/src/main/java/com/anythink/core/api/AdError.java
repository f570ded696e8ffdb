/* Stand-in for the AT ad SDK: why a load failed. */
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String description;

    public AdError(int code, String description) {
        this.code = String.valueOf(code);
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getFullErrorInfo() {
        return "code: " + code + ", desc: " + description;
    }
}
