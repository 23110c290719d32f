/*
 * Displays a one-button intro screen without a title bar; it stays open on outside touches and
 * closes when OK is pressed.
 */
package com.altator.hologram.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altator.hologram.R;

public class IntroActivity extends AppCompatActivity {

    @BindView(R.id.okButton)
    AppCompatButton okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_intro);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.okButton)
    public void onOkButtonClick() {
        finish();
    }
}
