/*
 * Runs a three-step wizard that sets two security questions on an account; the byte field step (0,
 * 1, 2) decides which layout is shown and what the submit button does. Step 0 checks the typed
 * password with a "verify" task, and only its success moves to step 1, where two questions are
 * picked from drop-down lists or typed and then answered. Step 1 leads to a read-only summary at
 * step 2. Submitting the summary sends the password, user name, questions and answers in one
 * "setPasswordProtection" task. On success a toast shows and the activity finishes a second later
 * with a result flag; onClick routes both buttons, with isVerify gating submit and back walking
 * step down through resetView.
 */
package cn.selrilor.applib.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.applib.biz.HUCNDataCenter;
import cn.selrilor.applib.core.AjaxCallBack;
import cn.selrilor.applib.model.AuthForm;
import cn.selrilor.applib.model.PasswordProtectionForm;
import cn.selrilor.applib.service.LibService;
import cn.selrilor.applib.ui.HucnActivity;
import cn.selrilor.applib.ui.base.HucnFragment;
import cn.selrilor.applib.utils.RP;
import cn.selrilor.applib.utils.ToastUtil;
import cn.selrilor.applib.view.DropView;
import cn.selrilor.applib.view.HucnEditText;
import cn.selrilor.applib.view.adapter.QuestionsAdapter;

public class SettingSecretFragment extends HucnFragment implements View.OnClickListener {
    public static final String TAG = SettingSecretFragment.class.getName();
    private View view;
    private Button submitBtn;
    private HucnEditText pw;
    private DropView dropBtn1;
    private DropView dropBtn2;
    private HucnEditText answerText1;
    private HucnEditText answerText2;
    private HucnEditText questionText1;
    private HucnEditText questionText2;
    /**
     * Current wizard stage: it starts at 0 as a field default, becomes 1 after a successful verify
     * and 2 from submit, and drops by one on each back; once it goes below 0 the screen is left.
     */
    private byte step;
    /**
     * Every question string from the hucn_questions array resource; both adapters start from this
     * full list, and changeAdapter derives each filtered list from it.
     */
    private String[] questions;
    private QuestionsAdapter adapter1;
    private QuestionsAdapter adapter2;

    public SettingSecretFragment(){
    }

    /**
     * Gives the base class this fragment's tag, which is the full class name held in TAG.
     */
    @Override
    protected String setTag() {
        return TAG;
    }

    @Override
    protected View initView(){
        // The view is inflated once and kept in the field, so a later initView call returns the
        // same widgets with their typed text and the current step intact; only the title bar is
        // set again on every call.
        if (view == null) {
            view = inflater.inflate(RP.layout(getMainActivity(), "hucn_setting_secret_layout"), null);
            initEditView();
            submitBtn = (Button) view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_submit_btn"));
            submitBtn.setOnClickListener(this);
            questions = getActivity().getResources().getStringArray(RP.array(getMainActivity(), "hucn_questions"));
            // The page indicator starts at 1 of 3, matching step 0.
            setCurrentPage(1,3);
            setQuestions();
        }
        setTitleLayout(getString(RP.string(getMainActivity(), "hucn_setting_question")), RP.drawable(getMainActivity(), "hucn_btn_back"), 0, this);
        return view;
    }

    /**
     * Builds the input widgets in code and places each one into an empty LinearLayout placeholder
     * from the inflated layout; questions and answers allow 25 characters, the password 15, and
     * every field gets a delete control.
     */
    private void initEditView() {
        LinearLayout layout1 = ((LinearLayout)view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_user_answer_tv1")));
        LinearLayout layout2 = ((LinearLayout)view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_user_answer_tv2")));
        LinearLayout layout3 = ((LinearLayout)view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_user_password")));
        LinearLayout layout4 = ((LinearLayout)view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_questions_drop_btn1")));
        LinearLayout layout5 = ((LinearLayout)view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_questions_drop_btn2")));
        LinearLayout layout6 = ((LinearLayout)view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_user_question_tv1")));
        LinearLayout layout7 = ((LinearLayout)view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_user_question_tv2")));

        answerText1 = new HucnEditText(getMainActivity());
        answerText2 = new HucnEditText(getMainActivity());
        pw = new HucnEditText(getMainActivity());
        dropBtn1 = new DropView(getMainActivity());
        dropBtn2 = new DropView(getMainActivity());

        questionText1 = new HucnEditText(getMainActivity());
        questionText2 = new HucnEditText(getMainActivity());

        answerText1.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        answerText1.setMaxLength(25);
        answerText1.setDeleteEnable(true);

        answerText2.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        answerText2.setMaxLength(25);
        answerText2.setDeleteEnable(true);

        questionText1.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        questionText1.setMaxLength(25);
        questionText1.setDeleteEnable(true);

        questionText1.setHint(getMainActivity().getString(RP.string(getMainActivity(), "hucn_setting_question_tip1")));
        questionText2.setHint(getMainActivity().getString(RP.string(getMainActivity(), "hucn_setting_question_tip1")));
        answerText1.setHint(getMainActivity().getString(RP.string(getMainActivity(), "hucn_setting_question_tip2")));
        answerText2.setHint(getMainActivity().getString(RP.string(getMainActivity(), "hucn_setting_question_tip2")));

        questionText2.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        questionText2.setMaxLength(25);
        questionText2.setDeleteEnable(true);

        pw.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        pw.setMaxLength(15);
        pw.setDeleteEnable(true);
        pw.setHint(getMainActivity().getString(RP.string(getMainActivity(), "hucn_password_hint")));

        layout1.addView(answerText1);
        layout2.addView(answerText2);
        layout3.addView(pw);
        layout4.addView(dropBtn1);
        layout5.addView(dropBtn2);
        layout6.addView(questionText1);
        layout7.addView(questionText2);

    }

    /**
     * Wires the two drop-down lists so that picking a question fills the matching text field,
     * moves the cursor to its end and gives the other list an adapter without that question;
     * isVerify still rejects equal questions, since the text fields can also be typed into
     * directly.
     */
    private void setQuestions() {
        adapter1 = new QuestionsAdapter(getActivity(),questions);
        adapter2 =new QuestionsAdapter(getActivity(),questions);
        dropBtn1.initData(view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_questions_layout1")),adapter1, new DropView.IClickListener() {
            @Override
            public void click(int postion, Object object) {
                questionText1.setText(object.toString());
                questionText1.setSelection(object.toString().length());
                dropBtn2.setAdapter(changeAdapter(object.toString()));
            }

            @Override
            public void clean(Object object) {

            }

            @Override
            public void hide() {

            }
        });
        dropBtn2.initData(view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_questions_layout2")),adapter2, new DropView.IClickListener() {
            @Override
            public void click(int postion, Object object) {
                ((HucnActivity) getMainActivity()).hideSoftInput();
                questionText2.setText(object.toString());
                questionText2.setSelection(object.toString().length());
                dropBtn1.setAdapter(changeAdapter(object.toString()));
            }

            @Override
            public void clean(Object object) {

            }

            @Override
            public void hide() {

            }
        });
    }

    /**
     * Returns an adapter over every question except the given one, packed into an array one entry
     * shorter than questions. For example, with five questions and the third one chosen, the
     * result holds the first, second, fourth and fifth, in that order.
     */
    private QuestionsAdapter changeAdapter(String question) {
        int k = 0;
        String [] temp = new String[questions.length-1];
        for (int i = 0; i < questions.length;i++){
            if (!questions[i].equals(question)){
                temp[k] = questions[i];
                k++;
            }
        }
        return new QuestionsAdapter(getActivity(),temp);
    }

    /**
     * Builds the step 2 view: it hides both input sections, shows the summary layout and fills its
     * four lines as label, colon, two spaces and the entered text, with questions in tv1 and tv3
     * and answers in tv2 and tv4; the title is set only when the host has a title view.
     */
    private void showAccountAndQuestion() {
        if (getMainActivity().findViewById(RP.id(getMainActivity(), "hucn_title_tv")) != null) {
            ((TextView) getMainActivity().findViewById(RP.id(getMainActivity(), "hucn_title_tv"))).setText(getString(RP.string(getMainActivity(), "hucn_setting_confir")));
        }
        view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_questions_layout")).setVisibility(View.GONE);
        view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_account_layout")).setVisibility(View.GONE);
        submitBtn.setText(getString(RP.string(getMainActivity(), "hucn_confirm")));
        view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_result_layout")).setVisibility(View.VISIBLE);
        TextView tv1 = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_tv1"));
        TextView tv2 = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_tv2"));
        TextView tv3 = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_tv3"));
        TextView tv4 = (TextView) view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_tv4"));
        tv1.setText(getString(RP.string(getMainActivity(), "hucn_question"))+":  "+questionText1.getText().toString());
        tv3.setText(getString(RP.string(getMainActivity(), "hucn_question"))+":  "+questionText2.getText().toString());
        tv2.setText(getString(RP.string(getMainActivity(), "hucn_question_answer"))+":  "+answerText1.getText().toString());
        tv4.setText(getString(RP.string(getMainActivity(), "hucn_question_answer"))+":  "+answerText2.getText().toString());
    }

    /**
     * Builds the step 0 view: it shows the password section and hides the question section,
     * skipping any layout the inflated view lacks.
     */
    private void showAccountPassword() {
        pw.setVisibility(View.VISIBLE);
        if (view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_questions_layout")) != null) {
            view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_questions_layout")).setVisibility(View.GONE);
        }
        if (view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_account_layout")) != null) {
            view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_account_layout")).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the step 1 view; the null check on the account layout also guards the question and
     * result layouts, and hiding the result layout removes the step 2 summary when coming back
     * from it.
     */
    private void showQuesteions() {
        if (view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_account_layout")) != null) {
            view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_account_layout")).setVisibility(View.GONE);
            view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_questions_layout")).setVisibility(View.VISIBLE);
            view.findViewById(RP.id(getMainActivity(), "hucn_setting_secret_result_layout")).setVisibility(View.GONE);
        }
        // Undoes the title and button label that step 2 sets, for a step back from it.
        ((TextView) getMainActivity().findViewById(RP.id(getMainActivity(), "hucn_title_tv"))).setText(getString(RP.string(getMainActivity(), "hucn_setting_question")));
        submitBtn.setText("下一步");
    }

    /**
     * Handles the back button by moving one step down: from step 0 the value becomes -1 and the
     * activity's back handling runs; otherwise the earlier step is drawn again and its fields keep
     * their text.
     */
    private void back() {
        step--;
        if (step < 0) {
            getActivity().onBackPressed();
        } else {
            resetView();
        }
    }

    /**
     * Draws the screen for the current step with its page number out of 3, then hides the soft
     * keyboard so it does not stay over the new layout.
     */
    private void resetView() {
        if (step == 0) {
            setCurrentPage(1,3);
            showAccountPassword();
        } else if (step == 1) {
            setCurrentPage(2,3);
            showQuesteions();
        } else if (step == 2) {
            setCurrentPage(3,3);
            showAccountAndQuestion();
        } else if (step == 3) {
            getMainActivity().onBackPressed();
        }
        ((HucnActivity) getMainActivity()).hideSoftInput();
    }

    /**
     * 验证密码
     */
    private void verify() {
        // Sends the account name from the fragment's arguments together with the typed password;
        // step only changes inside onSuccess, so without a success reply the password page stays.
        AuthForm form = new AuthForm();
        form.setName(mBundle.getString("username"));
        form.setPassword(pw.getText().toString());
        HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(), "verify", new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                step = 1;
                resetView();
            }
        }, new Object[]{form}, true, true);
    }

    /**
     * Shows the success toast, then posts a message with a 1 * 1000 ms delay, so returnResult and
     * the finish run one second later, after the toast has appeared. The Handler binds to the
     * Looper of the thread that calls this method.
     */
    @SuppressLint("HandlerLeak")
    private void showConfirDialog() {
        ToastUtil.showMessage(getActivity(),getString(RP.string(getMainActivity(), "hucn_setting_question_tip6")));
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                returnResult();
            }
        };
        handler.sendMessageDelayed(handler.obtainMessage(0), 1 * 1000);
    }

    /**
     * Reports the outcome to the activity that started this one: the result intent carries
     * protection set to true under RESULTCODE before the activity finishes.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("protection", true);
        getMainActivity().setResult(RESULTCODE, intent);
        intent.putExtra("fragment", mBundle.getString("fragment"));
        getMainActivity().finish();
    }

    /**
     * Builds the full request from every input: the password from step 0 is sent again, together
     * with the user name and both question and answer pairs.
     */
    private void submitQuestions() {
        PasswordProtectionForm form = new PasswordProtectionForm();
        form.setPassword(pw.getText().toString());
        form.setName(mBundle.getString("username"));
        form.setAnswer1(answerText1.getText().toString());
        form.setQuestion1(questionText1.getText().toString());
        form.setQuestion2(questionText2.getText().toString());
        form.setAnswer2(answerText2.getText().toString());
        HUCNDataCenter.getInstance().startTask(getMainActivity(), new LibService(), "setPasswordProtection", new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                showConfirDialog();
            }
        }, new Object[]{form}, true, true);
    }

    /**
     * Checks the inputs of the current step before submit runs, showing one toast for the first
     * problem and returning false. Step 0 needs a password; step 1 needs both questions and both
     * answers filled and the two questions different; any other step passes.
     */
    private boolean isVerify() {
        boolean flag = false;
        if (step == 0) {
            if (TextUtils.isEmpty(pw.getText().toString())) {
                ToastUtil.showMessage(getActivity(),getString(RP.string(getMainActivity(), "hucn_password_hint")));
            } else {
                flag = true;
            }
        } else if (step == 1) {
            if (TextUtils.isEmpty(questionText1.getText().toString()) ) {
                ToastUtil.showMessage(getActivity(),getString(RP.string(getMainActivity(), "hucn_setting_question_tip3")));
            }
            else if (TextUtils.isEmpty(questionText2.getText().toString()) ) {
                ToastUtil.showMessage(getActivity(),getString(RP.string(getMainActivity(), "hucn_setting_question_tip3")));
            }
            else if (TextUtils.isEmpty(answerText1.getText().toString()) ) {
                ToastUtil.showMessage(getActivity(),getString(RP.string(getMainActivity(), "hucn_setting_question_tip3")));
            }
            else if (TextUtils.isEmpty(answerText2.getText().toString()) ) {
                ToastUtil.showMessage(getActivity(),getString(RP.string(getMainActivity(), "hucn_setting_question_tip3")));
            }
            else if (questionText1.getText().toString().equals(questionText2.getText().toString())) {
                ToastUtil.showMessage(getActivity(),getString(RP.string(getMainActivity(), "hucn_setting_question_tip4")));
            } else {
                flag = true;
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Performs the action for the current step: step 0 waits on the server check, step 1 moves
     * straight to the summary without a request, and step 2 sends the questions.
     */
    private void submit() {
        if (step == 0) {
            verify();
        } else if (step == 1) {
            step = 2;
            resetView();
        } else if (step == 2) {
            submitQuestions();
        }
    }

    /**
     * Handles the left title button, since this listener is passed to setTitleLayout, and the
     * submit button, which acts only when isVerify passes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == RP.id(getMainActivity(), "hucn_left_btn")) {
            back();
        } else if (v.getId() == RP.id(getMainActivity(), "hucn_setting_secret_submit_btn")) {
            if (isVerify()) {
                submit();
            }
        }
    }
}
