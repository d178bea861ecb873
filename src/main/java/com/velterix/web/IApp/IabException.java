package com.velterix.web.IApp;

/**
 * Carries the IabResult behind a failure; the exception message is taken from it.
 */
public class IabException extends Exception {
    // The IAB response that caused this exception.
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    /**
     * r must be non-null, since its message is read here.
     */
    public IabException(IabResult r, java.lang.Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
    /**
     * Returns the IAB result (error) that this exception signals.
     */
    public IabResult getResult() { return mResult; }
}
