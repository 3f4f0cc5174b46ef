// Stand-in for the support SDK's event listener (support chat is not available here).
package helpshift;

import com.helpshift.HelpshiftAuthenticationFailureReason;

import java.util.Map;

public interface HelpshiftListener {
    void onEvent(String event, Map data);

    void onAuthenticationFailed(HelpshiftAuthenticationFailureReason reason);
}
