// Stand-in for the Fortumo payment SDK's widget teardown: destroys the widget's web view.
package mp.lib.model;

public class TearDownTask implements Runnable {
    private final Widget.FortumoAndroid android;

    public TearDownTask(Widget.FortumoAndroid android) {
        this.android = android;
    }

    @Override
    public void run() {
        android.webView.destroy();
    }
}
