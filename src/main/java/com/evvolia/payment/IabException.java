package com.evvolia.payment;

public class IabException extends Exception {
    /**
     * Kept so callers can read the response code, not just the message text.
     */
    IabResult mResult;

    /** Creates an exception with the given result. */
    public IabException(IabResult r) {
        this(r, null);
    }

    /** Creates an exception with the given result and underlying cause. */
    public IabException(IabResult r, Exception cause) {
        // The result must not be null here, since its message is read before the field is set.
        super(r.getMessage(), cause);
        mResult = r;
    }

    /** Creates an exception from a response code and message. */
    public IabException(int response, String message) {
        // Wraps the code and message in an IabResult so getResult works the same for every
        // constructor.
        this(new IabResult(response, message));
    }

    /** Creates an exception from a response code, message, and underlying cause. */
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult associated with this exception. */
    public IabResult getResult() {
        return mResult;
    }
}
