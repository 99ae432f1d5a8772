/*
 * Hosts a WebView whose title comes from the arguments. It loads either a URL or, when the URL is
 * empty, HTML stored under the content key, and it passes the fragment's pause, resume and destroy
 * events on to the WebView.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * 内嵌的Web页面
 */
public final class WebViewFragment extends BaseFragment {

    private static String KEY_TITLE = "title";
    private static String KEY_CONTENT = "content";
    private static String KEY_URL = "url";
    private WebView webView;

    public static WebViewFragment newInstance(String title, String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tacsdk_fragment_webview, container, false);

        TextView titleView = view.findViewById(R.id.tacsdk_titlebar_title);
        titleView.setText(getArguments().getString(KEY_TITLE));
        webView = view.findViewById(R.id.tacsdk_webview);
        String url = getArguments().getString(KEY_URL);
        // A null or empty url falls back to inline HTML read from KEY_CONTENT, loaded as text/html
        // in UTF-8. newInstance itself only stores a title and a URL.
        if (TextUtils.isEmpty(url)) {
            webView.loadData(getArguments().getString(KEY_CONTENT), "text/html", "utf-8");
        } else {
            webView.loadUrl(url);
        }

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // webView is assigned in onCreateView, so this and the forwarding below rely on the view
        // having been created before these callbacks run.
        webView.destroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Keeps the WebView paused and resumed in step with the fragment.
        webView.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        webView.onResume();
    }
}
