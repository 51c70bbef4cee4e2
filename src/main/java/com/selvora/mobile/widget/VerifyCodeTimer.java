/*
 * Disables a button for 60 seconds and shows the seconds left once a second, then restores the
 * button's text and enables it again.
 */
package com.selvora.mobile.widget;

import android.os.CountDownTimer;
import android.widget.Button;

import com.selvora.common.ResLoader;

/**
 * The 60 s countdown of a send-code button.
 */
public class VerifyCodeTimer extends CountDownTimer {
    private final Button button;

    public VerifyCodeTimer(Button button) {
        super(60 * 1000, 1000);
        this.button = button;
    }

    public void begin() {
        button.setEnabled(false);
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division gives whole seconds; for example, 59,400 ms left shows 59.
        button.setText(String.format(ResLoader.getString(button.getContext(), "yj_retry_interval_text"), millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        reset();
    }

    public void reset() {
        // cancel comes first, so a reset during the countdown stops further ticks.
        cancel();
        button.setEnabled(true);
        button.setText(ResLoader.getString(button.getContext(), "yj_get_verification_code_text"));
    }
}
