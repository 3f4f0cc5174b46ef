// Stand-in for the consent SDK's form error: an error code and its message.
package consentapi;

public class VideoResult {
    private final int errorCode;
    private final String message;

    public VideoResult(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

}
