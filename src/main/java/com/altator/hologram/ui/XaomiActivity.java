/*
 * Shows a guide screen that cannot be closed by touching outside, with two buttons. One opens a
 * web guide page and closes the screen; the other just closes it.
 */
package com.altator.hologram.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altator.hologram.R;

public class XaomiActivity extends AppCompatActivity {

    @BindView(R.id.guideButton)
    TextView guideButton;
    @BindView(R.id.okButton)
    TextView okButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_xaomi);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.guideButton)
    public void onGuideButtonClick() {
        // The screen finishes right after the browser starts, so going back skips it. If no app
        // can view the URL, startActivity throws before finish runs.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://appmaker.example/3dhologram/xiaomi.html")));
        finish();
    }

    @OnClick(R.id.okButton)
    public void onOkButtonClick() {
        finish();
    }
}
