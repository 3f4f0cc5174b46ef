/*
 * Modal dialog that shows a localized HTML page from the app assets in a WebView. The constructor
 * inflates info_view and loads the file from an asset folder named after the device language. Only
 * the OK button closes the dialog.
 */
package com.dorrefen.bk.controller;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class InfoController extends Dialog {

  public InfoController(BkActivity context, String infoFile) {
    super(context, R.style.dialog);
    // Back presses do not close the dialog; only the OK button's dismiss does.
    this.setCancelable(false);
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.info_view, null);
    this.setContentView(view);

    WebView web = (WebView) findViewById(R.id.webview);
    // The asset root as base URL lets relative links and images in the page resolve inside assets.
    web.loadDataWithBaseURL("file:///android_asset/", load(infoFile), "text/html", null, null);
    Button quit = (Button) this.findViewById(R.id.button_ok);
    quit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InfoController.this.dismiss();
      }
    });
  }

  private String load(String html) {
    try {
      // set locale prefix (en, de, pl ...)
      String lang = Locale.getDefault().getLanguage();
      // For example, language "de" and infoFile "help.html" give "de/help.html"; there is no
      // fallback folder, so a missing file ends in the catch.
      String htmlFile = String.format("%s/%s", lang, html);

      Log.i("TAG", "load html:" + htmlFile);
      AssetManager assets = this.getContext().getAssets();
      InputStream is = assets.open(htmlFile);
      int size = is.available();

      // Read the entire asset into a local byte buffer.
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      // Bytes are decoded with the platform default charset.
      return new String(buffer);
    } catch (IOException e) {
      // Load failure is logged and the dialog shows an empty page.
      Log.e("TAG", "could not load tutorial html <" + html + "> file", e);
      return "";
    }
  }
}
