/*
 * Shows a consent screen with two terms checkboxes and an all-terms checkbox, and returns a result
 * code to whatever started it. onCreate builds the views through ObjectSet. After that,
 * onCheckedChanged keeps the three boxes in step and makes the next button clickable and
 * ready-styled only when both term boxes are checked. Next reports a code chosen from
 * GC.gSing().S_loginType, while close and back report RESULT_CANCELED. Each term button writes the
 * isAgree1 flag on GC.gSing() before opening TermCheckActivity, which reads that flag to pick the
 * terms page.
 */
package com.velterix.web.View.Term;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;

public class TermActivity extends AppCompatActivity implements View.OnClickListener, CheckBox.OnCheckedChangeListener {
    ImageButton closeBtn;
    Button nextBtn;
    Button term1Btn;
    Button term2Btn;

    CheckBox allCheckBox;
    CheckBox term1Checkbox;
    CheckBox term2Checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term);
        AL.gSing().AA(this);

        ObjectSet();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //Object
    private void ObjectSet(){
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it for the
        // button to start disabled until both terms are checked.
        nextBtn.setClickable(false);

        term1Btn = findViewById(R.id.termBtn1);
        term1Btn.setOnClickListener(this);

        term2Btn = findViewById(R.id.termBtn2);
        term2Btn.setOnClickListener(this);

        allCheckBox = findViewById(R.id.allCheckBox);
        term1Checkbox = findViewById(R.id.term1CheckBox);
        term2Checkbox = findViewById(R.id.term2CheckBox);

        // The listeners are attached only after all three boxes are found, because each handler
        // reads the other boxes. A box changed by setChecked in code fires this listener too, so
        // the handlers run nested inside one another.
        allCheckBox.setOnCheckedChangeListener(this);
        term1Checkbox.setOnCheckedChangeListener(this);
        term2Checkbox.setOnCheckedChangeListener(this);
    }

    //Function
    @Override
    public void onClick(View view) {
        if(view == closeBtn){
            setResult(RESULT_CANCELED);
            AL.gSing().RA(this);
            finish();
            overridePendingTransition(R.anim.fadel, R.anim.topout);
        }
        else if(view == nextBtn){
            // Maps S_loginType to a result code: N gives 1, K 2, F 3, G 4, W 5. Any other value
            // sets no result here, so the caller gets the activity's default, RESULT_CANCELED.
            if(GC.gSing().S_loginType.equals("N")) {
                setResult(1);
            } else if(GC.gSing().S_loginType.equals("K")) {
                setResult(2);
            } else if(GC.gSing().S_loginType.equals("F")) {
                setResult(3);
            } else if(GC.gSing().S_loginType.equals("G")) {
                setResult(4);
            } else if(GC.gSing().S_loginType.equals("W")) {
                setResult(5);
            }
            AL.gSing().RA(this);
            finish();
            overridePendingTransition(R.anim.fadel, R.anim.topout);
        }
        else if(view == term1Btn){
            // true makes TermCheckActivity show the first terms page; term2Btn below sets false
            // for the second.
            GC.gSing().isAgree1 = true;

            Intent intent = new Intent(getApplicationContext(), TermCheckActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses a TermCheckActivity already in the task
            // instead of stacking a second one over it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.topin_n, R.anim.hold);
        }
        else if(view == term2Btn){
            GC.gSing().isAgree1 = false;

            Intent intent = new Intent(getApplicationContext(), TermCheckActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.topin_n, R.anim.hold);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView == allCheckBox){
            if(isChecked){
                // Worked trace: setting term1 fires its handler while term2 is still unchecked,
                // which unchecks the all box and greys next. Setting term2 then finds term1
                // checked, re-checks the all box and makes next ready, so all three end checked
                // and next clickable.
                term1Checkbox.setChecked(true);
                term2Checkbox.setChecked(true);

                nextBtn.setClickable(true);
                nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
            }
            else{
                // Both term boxes are still checked only when the all box itself was unchecked; a
                // term box unchecked by the user unchecks the all box, and the other stays as it is.
                if(term1Checkbox.isChecked() && term2Checkbox.isChecked()) {
                    term1Checkbox.setChecked(false);
                    term2Checkbox.setChecked(false);
                }

                nextBtn.setClickable(false);
                nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
            }
        }
        else if (buttonView == term1Checkbox){
            // The all box and next follow the pair: they are ready only when this box and term2
            // are both checked.
            if(isChecked){
                if(term2Checkbox.isChecked()) {
                    allCheckBox.setChecked(true);

                    nextBtn.setClickable(true);
                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
                }
                else{
                    allCheckBox.setChecked(false);

                    nextBtn.setClickable(false);
                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
                }
            }
            else{
                // Unchecking the all box here fires its handler, which leaves term2 alone because
                // the two term boxes are no longer both checked.
                allCheckBox.setChecked(false);

                nextBtn.setClickable(false);
                nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
            }
        }
        else if (buttonView == term2Checkbox){
            if(isChecked){
                if(term1Checkbox.isChecked()) {
                    allCheckBox.setChecked(true);

                    nextBtn.setClickable(true);
                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_ready));
                }
                else{
                    allCheckBox.setChecked(false);

                    nextBtn.setClickable(false);
                    nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
                }
            }
            else{
                allCheckBox.setChecked(false);

                nextBtn.setClickable(false);
                nextBtn.setBackground(getResources().getDrawable(R.drawable.term_check_lound_not_ready));
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Back behaves exactly like the close button, with RESULT_CANCELED and the same exit
        // animation.
        setResult(RESULT_CANCELED);
        AL.gSing().RA(this);
        finish();
        overridePendingTransition(R.anim.fadel, R.anim.topout);
    }
}
