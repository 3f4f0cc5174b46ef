// Stand-in for the consent SDK's request parameters (consent is not available here).
package consentapi;

public class RequestParameters {

    private RequestParameters() {
    }

    public static class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
