package com.jaldavan.npf.sdk.internal.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaldavan.npf.sdk.core.NintendoAccountBrowserHandler;
import com.jaldavan.npf.sdk.core.NintendoAccountHandler;
import com.jaldavan.npf.sdk.core.NintendoAccountResultHandler;
import com.jaldavan.npf.sdk.core.SdkCore;

/**
 * Nintendoアカウントサービス利用のActivity。
 * getIntent().getExtras() の int requestCode によって処理を切り替えます。
 */
public class NintendoAccountActivity extends Activity {

    /**
     * 各ライフサイクル処理を委譲するハンドラ。
     */
    private NintendoAccountHandler handler;

    /**
     * Every result is passed on unchanged to the handler chosen in onCreate, which the activity
     * lifecycle runs before any result arrives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 呼び出し元からのリクエストコード
        int requestCode = 0;

        // 呼び出し元から渡されるパラメーターからリクエストコードを取得します
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is missing, so a missing key gives the same
            // requestCode as having no extras at all.
            requestCode = extras.getInt("requestCode");
        }

        // ハンドラが未作成の場合のみ作成します。
        if (handler == null) {
            // アプリケーションを渡して共通の初期化を行います。
            SdkCore.INSTANCE.init(getApplication());

            // Only 343 selects the result handler; every other value, including 0, the browser one.
            switch (requestCode) {
                // リクエストコード343の場合は専用のハンドラを使用します
                case 343:
                    // Each handler is given this activity. The choice is made once per instance
                    // and is not revisited for later intents.
                    handler = new NintendoAccountResultHandler(this);
                    break;
                default:
                    handler = new NintendoAccountBrowserHandler(this);
                    break;
            }
        }

        // 利用準備処理を開始します。
        handler.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The handler tears down first, while the activity is still intact, and only then does the
        // platform's own destroy run.
        handler.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The framework handles the new intent first, and then the handler receives it.
        handler.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler resumes after the activity's own onResume has completed.
        handler.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The handler adds its state after super has written the view state, so both end up in the
        // same outState bundle.
        handler.onSaveInstanceState(outState);
    }
}
