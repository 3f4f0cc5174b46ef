/*
 * Shows legacy tutorial steps as HTML pages from app assets in a WebView. The constructor marks
 * the current step seen and loads its page. Quit calls controller.quit and dismisses. Continue,
 * hidden on the last step, advances the controller and reloads the page, or dismisses when the
 * step did not change. Pages are looked up in a locale folder with an English fallback, and a read
 * failure shows an error text in place of the page.
 */
package com.dorrefen.bk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.tutorial.LegacyTutorialStep;
import com.dorrefen.bk.tutorial.TutorialController;

import app.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

public class TutorialDialog extends Dialog {

    private final BkActivity activity;

    public TutorialDialog(BkActivity activity, final TutorialController controller) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.setCancelable(false);
        this.setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_tutorial_legacy, null));
        // Only the step current at construction is marked seen here; steps reached through
        // continue are not.
        controller.getCurrentStep().setSeen(true);

        final WebView webView = (WebView) findViewById(R.id.webview);
        // Assets are used as the base URL, so relative links in the page resolve against the asset
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/", loadTutorialHtml(controller.getCurrentStep().getName()), "text/html", null, null);

        final Button button1 = (Button) findViewById(R.id.button_quit);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                controller.quit();
                dismiss();
            }
        });

        final Button button2 = (Button) findViewById(R.id.button_continue);
        if (controller.isLastStep()) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setVisibility(View.VISIBLE);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final LegacyTutorialStep oldStep = controller.getCurrentStep();
                    controller.advance(LegacyTutorialStep.Type.NONE_TYPE, null);
                    final LegacyTutorialStep newStep = controller.getCurrentStep();
                    // If advancing leaves the same step in place, the tutorial closes instead of
                    // reloading.
                    if (!oldStep.equals(newStep)) {
                        webView.loadDataWithBaseURL("file:///android_asset/", loadTutorialHtml(controller.getCurrentStep().getName()), "text/html", null, null);
                    } else {
                        dismiss();
                    }
                }
            });
        }
    }

    private static boolean assetExists(final Context context, final String fileName) {
        try {
            // Existence is checked by opening the asset and closing it at once; any IOException
            // counts as missing.
            final InputStream stream = context.getAssets().open(fileName);
            stream.close();
            return true;
        } catch (final IOException e) {
            return false;
        }
    }

    private String loadTutorialHtml(final String tutorialStepName) {
        String tutorialPath = "";
        try {
            final Locale locale = Locale.getDefault();
            final String language;
            // Only CN and TW get a language-plus-region folder, for example "zh-rTW/step.html".
            // Other locales use the bare language, for example "de/step.html".
            if (Arrays.asList("CN", "TW").contains(locale.getCountry())) {
                language = String.format(Locale.ENGLISH, "%s-r%s", locale.getLanguage(), locale.getCountry());
            } else {
                language = locale.getLanguage();
            }
            tutorialPath = String.format(Locale.ENGLISH, "%s/%s.html", language, tutorialStepName);
            if (!assetExists(getContext(), tutorialPath)) {
                // Falls back to "en/<step>.html" when the localized file is absent. If that is
                // also missing, the open below throws.
                tutorialPath = String.format(Locale.ENGLISH, "%s/%s.html", Locale.ENGLISH.getLanguage(), tutorialStepName);
            }

            final InputStream stream = this.getContext().getAssets().open(tutorialPath);

            // available() is taken as the file size and read in one call.
            final int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();

            // Bytes are decoded with the platform default charset.
            return new String(buffer);
        } catch (IOException e) {
            AppLogger.logError(TutorialDialog.class.getName(), "Tutorial file " + tutorialPath + " could not be found", e);
            // Returns a readable error string instead of throwing, so the WebView shows the
            // message in place of the page.
            return this.activity.getString(R.string.internal_error) + " Tutorial file \'"
                    + tutorialPath + "\' could not be found!";
        }
    }
}
