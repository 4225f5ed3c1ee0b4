/*
 * Stand-in for the camera QR-code scanner screen (a camera is a device, not had here): the code
 * is typed instead of scanned. Returns RESULT_OK with result_type 1 and result_string, or
 * result_type 2 when nothing was entered.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setHint("输入二维码内容");
        Button done = new Button(this);
        done.setText("确定");
        layout.addView(code);
        layout.addView(done);
        setContentView(layout);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString();
                Intent data = new Intent();
                if (text.isEmpty()) {
                    data.putExtra("result_type", 2);
                } else {
                    data.putExtra("result_type", 1);
                    data.putExtra("result_string", text);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
