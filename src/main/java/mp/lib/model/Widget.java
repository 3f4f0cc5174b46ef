/*
 * Builds and drives a WebView payment dialog. createWidgetDialog makes a borderless dialog whose
 * WebView (id 1) loads a URL built from session, price, SIM and analytics data. bindWidgetDialog
 * must then be called with that same dialog: it finds the WebView by id and attaches the
 * FortumoAndroid bridge, a CancelListener and the clients. The page calls back through the bridge.
 * onSuccess fills in and saves the session and delivers it, while onClose and onFailed just remove
 * dialog 13 and finish the payment. Each callback ends by posting a TearDownTask to the UI thread.
 */
package mp.lib.model;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.HashMap;

import mp.Analytics;
import mp.MpActivity;
import mp.lib.Account;
import mp.lib.DatabaseHelper;
import mp.lib.Log;
import mp.lib.NetworkInfo;
import mp.lib.QueryBuilder;
import mp.lib.SmsSender;
import mp.lib.UrlUtils;

/**
 * Utility class to hold popup dialog creation.
 */
public class Widget {
    /**
     * Utility class for popup dialog state.
     */
    static class WidgetState {
        /**
         * bindWidgetDialog fills android and hands this holder to CancelListener, so the cancel
         * path sees the same bridge object the page calls.
         */
        DatabaseHelper database;
        Account account;
        FortumoAndroid android;
    }

    /**
     * Maps the inapp value to the device type sent to the widget server.
     *
     * @param inapp inapp value from Context
     * @return "tablet", "not_supported" or "unknown"
     */
    public static String getDeviceType(final int inapp) {
        String deviceType;
        // Maps fixed codes to three strings, which become the "inapp" URL parameter: for example
        // -7 gives "tablet", 31 gives "not_supported" and 1 gives "unknown".
        switch (inapp) {
            // tablets
            case -73:
            case -71:
            case -7:
            case 0:
                deviceType = "tablet";
                break;
            // not supported
            case 51:
            case 72:
            case 5:
            case 6:
            case 7:
            case 31:
            case 32:
                deviceType = "not_supported";
                break;
            default:
                deviceType = "unknown";
                break;
        }
        return deviceType;
    }

    public static boolean enabled = false;

    /**
     * Creates the widget dialog and starts loading the widget page.
     *
     * @param context       Context to build dialog with
     * @param session       Session whose details are sent to the widget
     * @param tcPrice       price to pass, sent only together with the currency
     * @param tcCurrency    currency to pass, sent only together with the price
     * @param displayString text to show in the widget, may be empty
     * @param multiplier    price multiplier
     * @param inapp         inapp value used to resolve the device type
     * @return Created dialog
     */
    public static Dialog createWidgetDialog(
            final Context context, final Session session,
            String tcPrice, String tcCurrency, String displayString, double multiplier, int inapp) {
        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // Window features must be requested before setContentView, so this runs first.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A new ARGB_8888 bitmap starts fully transparent, so the dialog draws no frame of its own
        // behind the page.
        window.setBackgroundDrawable(new BitmapDrawable(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        WebView webView = new WebView(context);

        WebSettings settings = webView.getSettings();
        // JavaScript is needed both by the page and by the FortumoAndroid bridge that
        // bindWidgetDialog attaches later.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        enableDomStorage(webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // bindWidgetDialog finds the WebView with findViewById(1), so this id and that lookup must
        // change together.
        webView.setId(1);
        webView.setPadding(0, 0, 0, 0);
        webView.setFocusable(true);
        webView.setOnTouchListener(new TouchBlocker());


        LinearLayout wrapper = new LinearLayout(context);
        wrapper.addView(webView, new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));

        dialog.setContentView(wrapper, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Sets a minimum height in pixels for the wrapper, because it and the WebView otherwise
        // size only to their content.
        wrapper.setMinimumHeight(180);

        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // The window asks for hardware acceleration, but this view gets a software layer, so only
        // the WebView draws in software.
        enableSoftwareRendering(webView);
        String url = buildWidgetUrl(context, session, multiplier, session.getPaymentCode(), tcPrice, tcCurrency, displayString, inapp);
        Log.debug.log(url);
        Analytics.trackEvent("Starting to load widget");
        Analytics.setProperty("widget", "true");
        // Loading starts here, but the bridge and clients are attached only when bindWidgetDialog
        // runs on this dialog.
        webView.loadUrl(url);
        return dialog;
    }

    /**
     * Attaches the JavaScript bridge, cancel listener and clients to the widget dialog.
     *
     * @param dialog   dialog created by createWidgetDialog
     * @param session  session to report back to
     * @param activity activity showing the dialog
     * @param payment  payment being made
     */
    public static void bindWidgetDialog(
            final Dialog dialog,
            final Session session,
            final MpActivity activity,
            final PaymentRequest payment
    ) {
        final WidgetState state = new WidgetState();
        // Returns null if the dialog was not made by createWidgetDialog, and requestFocus below
        // then throws a NullPointerException.
        WebView webView = (WebView) dialog.findViewById(1);

        state.android = new FortumoAndroid(activity, payment, session, webView);

        webView.requestFocus();
        // The page reaches the bridge under the name FortumoAndroid, and only its
        // @JavascriptInterface methods are callable from script.
        webView.addJavascriptInterface(state.android, "FortumoAndroid");
        dialog.setOnCancelListener(new CancelListener(state, activity, session));
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PaymentWebViewClient(activity));
    }

    /**
     * Creates a web widget payment request.
     *
     * @param paymentCode payment code
     * @param productName product name
     * @return Created payment request
     */
    public static PaymentRequest createPayment(final String paymentCode, String productName) {
        PaymentRequest payment = new PaymentRequest(paymentCode, productName);
        payment.setType(3);
        return payment;
    }

    /**
     * Enables DOM storage on the WebView.
     */
    private static void enableDomStorage(final WebView webView) {
        webView.getSettings().setDomStorageEnabled(true);
    }

    /**
     * Enables software rendering for views.
     */
    private static void enableSoftwareRendering(final View webView) {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Log.debug.log("Software rendering enabled.");
    }

    /**
     * Builds a URI object for the web widget.
     */
    private static String buildWidgetUrl(
            Context context,
            final Session session,
            double multiplier,
            final String paymentCode,
            String tcPrice, String tcCurrency,
            String displayString, int inapp
    ) {
        // Parameters are added in a fixed order. tc_price and tc_currency are sent as a pair or
        // not at all: price "1.99" with an empty currency sends neither.
        QueryBuilder builder = new QueryBuilder(
                UrlUtils.resolveUrl("https://payments.example/"));
        builder.setEndpoint("mobile_widget");

        builder.appendPath(session.getServicePath());
        builder.addParameter("service_id", session.getServiceId());
        builder.addParameter("user_id", session.getUserId());
        if (!TextUtils.isEmpty(tcPrice) && !TextUtils.isEmpty(tcCurrency)) {
            builder.addParameter("tc_price", tcPrice);
            builder.addParameter("tc_currency", tcCurrency);
        }
        builder.addParameter("product_name", session.getProductName());


        if (!TextUtils.isEmpty(displayString)) {
            builder.addParameter("display_string", displayString);
        }

        // Always two decimals, so 1.5 becomes "1.50". String.format uses the default locale here,
        // so some locales write a comma instead.
        builder.addParameter("multiplier", String.format("%.2f", multiplier));

        builder.addParameter("payment_code", paymentCode);

        builder.addParameter("inapp", Widget.getDeviceType(inapp));


        NetworkInfo.SimInfo simInfo = NetworkInfo.getSimInfo(context);

        // mnc and mcc are always added, whatever getSimInfo returns. msisdn and channel_id below
        // are added only when present.
        builder.addParameter("mnc", simInfo.getMnc());
        builder.addParameter("mcc", simInfo.getMcc());

        String msisdn = NetworkInfo.getMsisdn(context);

        if (!TextUtils.isEmpty(msisdn)) {
            builder.addParameter("msisdn", msisdn);
        }

        builder.addParameter("android", "9.1.2-o");

        String channelId = Analytics.getChannelId(context);
        // Only null is skipped here, so an empty channel id is still sent as an empty parameter.
        if (channelId != null) {
            builder.addParameter("channel_id", channelId);
        }

        return builder.build().toString();
    }

    /**
     * JavaScript bridge exposed to the widget page.
     */
    public static class FortumoAndroid {

        private final MpActivity activity;

        private final PaymentRequest payment;

        private final Session session;

        final WebView webView;

        /**
         * Utility constructor to aid initialization.
         *
         * @param activity Activity showing the widget
         * @param payment  Payment to reference and update
         * @param session  Session to update with the result
         * @param webView  WebView the bridge is attached to
         */
        public FortumoAndroid(
                final MpActivity activity,
                final PaymentRequest payment,
                final Session session,
                final WebView webView
        ) {
            this.activity = activity;
            this.payment = payment;
            this.session = session;
            this.webView = webView;
        }

        /**
         * Closes the widget.
         */
        @JavascriptInterface
        public void onClose() {
            // WebView calls @JavascriptInterface methods on a background thread, so UI work is
            // left to tearDown, which posts to the UI thread. finishPayment therefore runs before
            // that teardown task.
            Log.debug.log("FortumoAndroid.onClose");
            activity.removeDialog(13);
            tearDown();
            activity.finishPayment();
        }

        /**
         * Failure path popup, meaning our transaction failed.
         */
        @JavascriptInterface
        public void onFailed() {
            Log.debug.log("FortumoAndroid.onFailed");
            // Same steps as onClose plus an analytics event. The session is left unchanged, so no
            // result is delivered.
            Analytics.trackEvent("Widget payment failed");
            activity.removeDialog(13);
            tearDown();
            activity.finishPayment();
        }

        /**
         * Success path popup handler.
         *
         * @param id         Payment id
         * @param amount     Credit amount
         * @param price      Price paid
         * @param currency   Currency of the price
         * @param creditName Name of the credits
         */
        @JavascriptInterface
        public void onSuccess(
                String id,
                String amount,
                String price,
                String currency,
                String creditName) {
            Log.debug.log("FortumoAndroid.onSuccess");

            // Only price and currency go to analytics. The id and credit name are only logged.
            HashMap<String, String> params = new HashMap<>();
            params.put("price", price);
            params.put("currency", currency);
            Analytics.trackEvent("Widget payment succesful", params);

            Log.debug.log("\tid: " + id);
            Log.debug.log("\tamount: " + amount);
            Log.debug.log("\tprice: " + price);
            Log.debug.log("\tcurrency: " + currency);
            Log.debug.log("\tcredit_name: " + creditName);

            // Credit data is stored only for a real credit name, skipping "undefined" as sent by
            // script, and only when amount is not "1". For example, "gold" with "100" sets
            // credits. "gold" with "1" leaves the session's credit name and amount as they were.
            // getItem(0) needs the payment to hold at least one item.
            if (!TextUtils.isEmpty(creditName)
                    && !"undefined".equals(creditName)
                    && !"1".equals(amount))
            {
                payment.setHasCredits(true);
                payment.getItem(0).setCreditName(creditName);

                session.setCreditName(creditName);
                session.setAmount(amount);

            }
            // Price, currency and state 2 are set on every success, whether or not credits were
            // recorded.
            session.setCurrency(currency);
            session.setPrice(price);
            session.setState(2);

            // Saves the session inside an open/close pair before notifying or delivering, so the
            // stored row already holds the new values.
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
            final SQLiteDatabase db = databaseHelper.open();
            session.save(db);
            databaseHelper.close();

            // Unlike onClose and onFailed, this path delivers the session and never calls
            // finishPayment.
            session.notifyCompleted(activity);
            activity.removeDialog(13);
            activity.deliverResult(session);
            tearDown();
        }

        /**
         * Sends SMS as part of the web widget.
         */
        @JavascriptInterface
        public boolean sendSms(final String to, final String text) {
            Log.debug.log("FortumoAndroid.sendSms");
            // A null or empty recipient or a null text fails. Empty text is allowed through.
            if ((to == null) || (text == null) || (to.length() == 0)) {
                Log.error(String.format("Required parameters are empty"));
                return false;
            }
            if (activity.checkCallingOrSelfPermission(
                    Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.error(String.format("Required permission \"android.permission.SEND_SMS\" is NOT granted."));
                return false;
            }

            NetworkInfo.SimInfo simInfo = NetworkInfo.getSimInfo(activity);
            // Fails only when both codes equal "0", so a SIM with just one of them non-zero still
            // sends.
            if (simInfo.getMnc().equals("0") &&
                    simInfo.getMcc().equals("0")) {
                Log.warn(String.format("Cannot send SMS. No mcc/mnc"));
                return false;
            }

            // Returns true once the send call is made. The shown code gets no delivery status
            // back.
            SmsSender.send(to, text, null, null);
            return true;

        }

        /**
         * Posts the dialog teardown to the UI thread.
         */
        private void tearDown() {
            Log.debug.log("Widget downing tear.");
            // The task receives this bridge, which carries the webView field, and it runs later on
            // the UI thread, not inside the script call.
            activity.runOnUiThread(new TearDownTask(this));
        }
    }
}
