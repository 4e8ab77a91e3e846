/*
 * Shows a web page inside the app under a title bar. The caller passes the address as the extra
 * "htmlRes" and the title text as "str". A Lottie animation plays from creation until the page
 * reports full progress, and then it is hidden and paused. JavaScript, DOM storage and cookies,
 * third-party ones included, are switched on before the address is loaded.
 */
package com.alvalio.hookup.dating.trans.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.alvalio.hookup.dating.trans.Base.BaseActivity;
import com.alvalio.hookup.dating.trans.R;
import com.alvalio.hookup.dating.trans.Utils.StartUtil;
import com.alvalio.hookup.dating.trans.Utils.StatusBarUtil;

public class HtmlActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransition();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        StatusBarUtil.setDarkMode(this);
        setContentView(R.layout.layout_text_view);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rel_html), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Either extra is null when the caller leaves it out; both are used as they arrive, with
        // no check.
        String url=getIntent().getStringExtra("htmlRes");
        String str=getIntent().getStringExtra("str");
        LinearLayout back=findViewById(R.id.back);
        LottieAnimationView loadView=findViewById(R.id.load);
        TextView title=findViewById(R.id.title);
        WebView webView = (WebView) findViewById(R.id.webview);
        loadView.setVisibility(View.VISIBLE);
        loadView.playAnimation();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartUtil.Finish(HtmlActivity.this);
            }
        });
        title.setText(str);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings ().setJavaScriptEnabled (true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setBlockNetworkImage(false);
        // This plain client is replaced a few lines below by the one that tracks progress, so only
        // that second client stays installed.
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is a setting on each WebView, so it is applied to this
        // view specifically, unlike the process-wide setAcceptCookie.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100; the animation is stopped only at 100, and a later
                // load reaching 100 again just repeats the same harmless hide and pause.
                if (newProgress==100){
                    loadView.setVisibility(View.GONE);
                    loadView.pauseAnimation();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Loading comes last so that every setting and both clients are in place before the first
        // request starts.
        webView.loadUrl(url);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StartUtil.Finish(this);
    }
}
