/*
 * Shows a single tappable line of text; tapping it finishes the activity and returns a "respond"
 * extra to the caller.
 */
package com.dordetro.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativePageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(30f);
        textView.setText("点击我将返回 并携带参数返回");
        // The text view fills the width and is 300 pixels tall.
        layout.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,300));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("respond", "我是原生页面");
                // The result code passed is TestModule.REQUEST_CODE rather than RESULT_OK, so the
                // caller's result handler must match on that value.
                setResult(TestModule.REQUEST_CODE,intent);
                finish();
            }
        });
        setContentView(layout);
    }
}
