/*
 * The three-argument constructor always passes false for fromNetwork, so only the four-argument
 * one can mark a network answer. The empty constructor leaves the value and error null, the code 0
 * and fromNetwork false. Nothing makes value and error exclusive, and setErrorObject is the one
 * setter, so an error can be attached to a result after it is built.
 */
package com.appnext.nexdk.domain.model.networkmodels;

/**
 * The outcome of a request: a value or an error, the status code, and whether it came over the
 * network (a cached answer does not).
 */
public class Result<T> {
    private T successObject;
    private ErrorMessage errorObject;
    private int code;
    private boolean fromNetwork;

    public Result() {
    }

    public Result(T successObject, ErrorMessage errorObject, int code) {
        this(successObject, errorObject, code, false);
    }

    public Result(T successObject, ErrorMessage errorObject, int code, boolean fromNetwork) {
        this.successObject = successObject;
        this.errorObject = errorObject;
        this.code = code;
        this.fromNetwork = fromNetwork;
    }

    public T getSuccessObject() {
        return successObject;
    }

    public ErrorMessage getErrorObject() {
        return errorObject;
    }

    public void setErrorObject(ErrorMessage errorObject) {
        this.errorObject = errorObject;
    }

    public boolean isFromNetwork() {
        return fromNetwork;
    }
}
