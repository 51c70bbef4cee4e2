/*
 * Dialog form for completing account info: a phone number with verification code, a real name with
 * an 18-character ID number, or both, as chosen by the update type in the arguments. dealArgs
 * shows the matching sections; the code button starts a 60-second countdown and sends
 * ACTION_SEND_PHONE_CODE, and submit validates only the visible sections before sending
 * ACTION_SUBMIT_UPDATE_INFO through actionListener. Results return through notifyDataChanged,
 * which stores one result per part and lets checkUpdateInfoResult either close the dialog or
 * narrow the form to the failed part. The countdown, the type and the two stored results are
 * shared across these calls.
 */
package com.selvora.sdk.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvora.common.StringUtils;
import com.selvora.common.ToastUtils;
import com.selvora.game.sdk.base.ActionCode;
import com.selvora.game.sdk.net.model.BaseResultBean;
import com.selvora.mobile.fragment.YJBaseFragment;
import com.selvora.sdk.PromotionActionCode;
import com.selvora.sdk.PromotionConstants;

/**
 * @Description 完善信息
 */
public class HXUpdateInfoDialogFragment extends YJBaseFragment implements View.OnClickListener {
    private Button btnSubmit;
    private Button mPhoneBtn;//获取验证码
    private ImageView mBackBtn;
    private EditText mPhoneEdit;//手机号码
    private EditText mCodeEdit;//验证码
    private EditText mRealName;//真实姓名
    private EditText mIdCard;//身份证号码

    private int type;//type==0手机与实名均需填写,type==1仅需绑定手机,type==2仅需实名认证

    private View viewRealnameVerify;
    private View viewBindPhone;
    /**
     * Latest non-null result of each part; null means that part's answer has not arrived, and a
     * null bean in notifyDataChanged leaves the stored value as it was.
     */
    private BaseResultBean bindPhoneResult = null;
    private BaseResultBean realNameVerifyResult = null;

    public HXUpdateInfoDialogFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        setBackgroundAlpha(0F);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(loadLayout("hx_view_update_info"), parent);

        setTitleText(view, "完善信息");
        mBackBtn = (ImageView) getCloseButton(view, getArguments("IActionContainer.button", -2));//获取关闭按钮
        viewRealnameVerify = view.findViewById(loadId("ll_update_realname"));
        mRealName = view.findViewById(loadId("gr_realname_edit"));
        mIdCard = view.findViewById(loadId("gr_idCard"));

        viewBindPhone = view.findViewById(loadId("ll_update_phone"));
        mPhoneEdit = view.findViewById(loadId("gr_bindingphone_phone_edit"));
        mCodeEdit = view.findViewById(loadId("gr_bindingphone_code_edit"));
        mPhoneBtn = view.findViewById(loadId("gr_bindingphone_phone_Btn"));
        btnSubmit = view.findViewById(loadId("hx_btn_user_info_submit"));

        // Must run after the section views are looked up above, because it sets their visibility.
        dealArgs();

        mPhoneBtn.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);


        showLogo(view, !isHideLogo());

        applyDialogCompat();
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    private void dealArgs() {
        // Without arguments type keeps its current value, 0 on first creation; a value matching
        // none of the three cases leaves both sections as the layout inflated them.
        if (getArguments() != null)
            type = getArguments(PromotionActionCode.ARGUMENT_KEY_UPDATE_TYPE, PromotionConstants.TYPE_BOTH);
        switch (type) {
            case PromotionConstants.TYPE_BOTH:
                viewBindPhone.setVisibility(View.VISIBLE);
                viewRealnameVerify.setVisibility(View.VISIBLE);
                break;
            case PromotionConstants.TYPE_BIND_PHONE:
                viewBindPhone.setVisibility(View.VISIBLE);
                viewRealnameVerify.setVisibility(View.GONE);
                break;
            case PromotionConstants.TYPE_REALNAME_VERIFY:
                viewBindPhone.setVisibility(View.GONE);
                viewRealnameVerify.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only the reset case acts: with bind false and the dialog showing it re-enables the code
     * button, restores its label and stops the countdown; true does nothing.
     */
    private void updateBindState(boolean bind) {
        if (isShowing())
            if (!bind) {
                mPhoneBtn.setEnabled(true);
                mPhoneBtn.setText(loadString("yj_get_verification_code_text"));
                if (timer != null)
                    timer.cancel();
            }
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {//返回按钮
            close();
        } else if (v == mPhoneBtn) {//发送验证码按钮
            String phone = mPhoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toastShow(getActivity(), "请输入手机号码");
                return;
            }
            if (!StringUtils.isPhone(phone)) {
                ToastUtils.toastShow(getActivity(), "手机号码格式错误");
                return;
            }
            //开启计时器
            timer.start();
            mPhoneBtn.setEnabled(false);
            mCodeEdit.setFocusableInTouchMode(true);
            mCodeEdit.requestFocus();
            if (actionListener != null) {
                Bundle args = new Bundle();
                args.putString(ActionCode.Argument.phone, phone);
                actionListener.handleAction(ActionCode.ACTION_SEND_PHONE_CODE, this, args);
            }
        } else if (v == btnSubmit) {
            Bundle data = new Bundle();

            // Visibility decides which parts are checked and sent, so after checkUpdateInfoResult
            // hides a part that succeeded, a resubmit covers only the failed one.
            if (viewRealnameVerify.getVisibility() == View.VISIBLE) {
                String realName = mRealName.getText().toString().trim();
                String identifyCode = mIdCard.getText().toString().trim();

                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.toastShow(getActivity(), "名字不能为空");
                    return;
                }
                if (TextUtils.isEmpty(identifyCode)) {
                    ToastUtils.toastShow(getActivity(), "身份证号码不能为空");
                    return;
                }
                // Only length is checked: 17 characters are rejected, any 18 are accepted.
                if (identifyCode.length() != 18) {
                    ToastUtils.toastShow(getActivity(), "请输入18位身份证号码");
                    return;
                }
                data.putString(ActionCode.Argument.realName, realName);
                data.putString(ActionCode.Argument.idCard, identifyCode);
            }

            if (viewBindPhone.getVisibility() == View.VISIBLE) {
                String phone = mPhoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.toastShow(getActivity(), "请输入手机号码");
                    return;
                }
                String code = mCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.toastShow(getActivity(), "请输入验证码");
                    return;
                }
                data.putString(ActionCode.Argument.code, code);
            }
            if (actionListener != null) {
                // Carries the current type, which checkUpdateInfoResult may have narrowed to one
                // part after a partial failure.
                data.putInt(PromotionActionCode.ARGUMENT_KEY_UPDATE_TYPE, type);
                actionListener.handleAction(PromotionActionCode.ACTION_SUBMIT_UPDATE_INFO, this, data);
            }
        }
    }


    /**
     * Counts 60 000 ms in 1 000 ms steps; one instance is created with the fragment and reused,
     * and the disabled button keeps it from being started again while it runs.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59 999 ms left shows as 59 seconds.
            mPhoneBtn.setText(String.format(getString("yj_retry_interval_text"), millisUntilFinished / 1000));

        }

        @Override
        public void onFinish() {
            updateBindState(false);
        }
    };


    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the countdown so it no longer ticks or resets the button of a dismissed dialog.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        // Data must be a BaseResultBean or null; any other type throws ClassCastException.
        BaseResultBean bean = (BaseResultBean) data;
        if (action == ActionCode.ACTION_SEND_PHONE_CODE) {
            // A missing bean or any ret other than 1 counts as a failed send and frees the code
            // button before the countdown ends.
            if (bean == null || !(bean.ret == 1)) {
                updateBindState(false);
            }
        } else if (action == PromotionActionCode.ACTION_SUBMIT_UPDATE_INFO_REALNAME_VERIFY
                || action == ActionCode.ACTION_REALNAME) {
            if (bean != null)
                realNameVerifyResult = bean;
            checkUpdateInfoResult();
        } else if (action == PromotionActionCode.ACTION_SUBMIT_UPDATE_INFO_BIND_PHONE
                || action == ActionCode.ACTION_BIND_PHONE) {
            if (bean != null)
                bindPhoneResult = bean;
            checkUpdateInfoResult();
        }
    }

    private void checkUpdateInfoResult() {
        // Waits until both the bind result and the real-name result have arrived. A retry of one
        // part (ACTION_REALNAME or ACTION_BIND_PHONE) is checked against the stored result of the
        // other, which is kept.
        if (bindPhoneResult != null && realNameVerifyResult != null) {
            if (bindPhoneResult.ret == 1 && realNameVerifyResult.ret == 1) {
                ToastUtils.toastShow(getActivity().getApplicationContext(), "信息提交成功");
                close();
            } else {
                // Partial failure narrows the form to the failed part, e.g. bind ret 1 and
                // real-name ret 0 hides the phone section, shows the real-name section and sets
                // type to TYPE_REALNAME_VERIFY for the next submit.
                if (bindPhoneResult.ret == 1) {
                    viewBindPhone.setVisibility(View.GONE);
                    viewRealnameVerify.setVisibility(View.VISIBLE);
                    type = PromotionConstants.TYPE_REALNAME_VERIFY;
                } else if (realNameVerifyResult.ret == 1) {
                    viewBindPhone.setVisibility(View.VISIBLE);
                    viewRealnameVerify.setVisibility(View.GONE);
                    type = PromotionConstants.TYPE_BIND_PHONE;
                }
                String msg = "部分信息未能提交成功，请重试";
                // When both parts failed, visibility and type stay unchanged and a different
                // message replaces the partial-failure one.
                if (bindPhoneResult.ret != 1 && realNameVerifyResult.ret != 1) {
                    msg = "信息输入有误，请重新提交";
                }
                ToastUtils.toastShow(getActivity().getApplicationContext(), msg);
            }
        }
    }
}
