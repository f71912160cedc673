package com.evvolia.payment;

public class IabResult {
    /** The store's response code (0 is success) or one of IabHelper's own negative codes. */
    int mResponse;
    String mMessage;

    /** Creates a result from a response code and a message that tells what it was about. */
    public IabResult(int response, String message) {
        mResponse = response;
        // The code is appended, so "Purchase" with 1 gives "Purchase (response: 1)".
        mMessage = message + " (response: " + response + ")";
    }

    /** Returns the message, with the response code at its end. */
    public String getMessage() {
        return mMessage;
    }

    /** True when the response code is the store's success code. */
    public boolean isSuccess() {
        // Only 0 is success; the helper's negative codes and every other store code are failures.
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    /** True when the operation did not succeed. */
    public boolean isFailure() {
        return !isSuccess();
    }
}
