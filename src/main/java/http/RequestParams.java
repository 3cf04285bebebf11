package http;

public class RequestParams {
    /** A loading dialog shows while the request runs. */
    public boolean showLoading = true;
    /** A non-zero errno goes to the global ErrorHandler instead of onSuccess. */
    public boolean checkResult;
}
