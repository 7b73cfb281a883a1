package com.evsania.industloan.helper;

/**
 * One-shot result of a background job: true on success, false on failure.
 */
public interface BooleanCallback {
    void onResult(boolean success);
}
