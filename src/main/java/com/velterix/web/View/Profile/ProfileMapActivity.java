/*
 * Lets the user pick one of two map types and stores the choice in private shared preferences
 * under user_profile_select_map. SetObj reads the stored value when the screen opens. A stored 1
 * puts the red check on the second option and leaves selected at its default of 1. Any other value
 * puts the check on the first option and sets selected to 0. Tapping an option moves the check and
 * updates selected, but only the next button writes selected back; close and back both finish
 * without saving.
 */
package com.velterix.web.View.Profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velterix.web.R;
import com.velterix.web.Utils.AL;

public class ProfileMapActivity extends AppCompatActivity implements View.OnClickListener {

    private ConstraintLayout loadingLayout;

    private ConstraintLayout maptype1;
    private ConstraintLayout maptype2;

    private ImageView maptype1_img;
    private ImageView maptype2_img;

    /**
     * The value the next button saves: 1 means the second option and 0 the first. It starts at 1,
     * so a stored 1 needs no change in SetObj.
     */
    private int selected = 1;

    private Button nextBtn;
    private ImageButton closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile_map);
        // Every exit path in this activity calls RA on the same AL singleton just before finish.
        AL.gSing().AA(this);

        SetObj();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void SetObj(){

        loadingLayout = findViewById(R.id.loadingLayout);

        // Both buttons and both option layouts use this activity as their click listener, and
        // onClick tells them apart by comparing view references.
        closeBtn = findViewById(R.id.backBtn); closeBtn.setOnClickListener(this);
        nextBtn = findViewById(R.id.nextBtn); nextBtn.setOnClickListener(this);

        maptype1 = findViewById(R.id.maptype1);  maptype2 = findViewById(R.id.maptype2);
        maptype1.setOnClickListener(this);       maptype2.setOnClickListener(this);

        maptype1_img = findViewById(R.id.maptype1_img);
        maptype2_img = findViewById(R.id.maptype2_img);

        // This is the same file and key that onClick writes when next is tapped. The default of 1
        // means a first run shows the second option checked.
        SharedPreferences prefs = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);

        int map = prefs.getInt("user_profile_select_map", 1);

        // For example, a stored 0, or any value other than 1, takes the else branch and checks the
        // first option.
        if(map == 1){

            Drawable selectedBackground = getResources().getDrawable(R.mipmap.check_red);
            Drawable nonSelectedBackground = getResources().getDrawable(R.mipmap.check_gray);

            maptype2_img.setBackground(selectedBackground);
            maptype1_img.setBackground(nonSelectedBackground);


        }else {


            Drawable selectedBackground = getResources().getDrawable(R.mipmap.check_red);
            Drawable nonSelectedBackground = getResources().getDrawable(R.mipmap.check_gray);

            maptype1_img.setBackground(selectedBackground);
            maptype2_img.setBackground(nonSelectedBackground);
            // keep the saved choice in sync with the checked map type
            selected = 0;

        }


    }

    private void CheckStateNextBtn(){
    }

    /**
     * Hides the loading overlay first so it does not stay visible behind the dialog. The negative
     * button is added only when cancelable is true. The dialog is shown only while the activity is
     * not finishing, because showing a dialog on a finishing activity's window can throw.
     */
    private void ShowAlert(String title, String message, String ok, String cancel, Boolean cancelable, final int type){

        loadingLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        switch (type){
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;


                        }

                    }
                });


        if(cancelable){
            builder.setNegativeButton(cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            switch (type){
                                case 1:
                                    break;
                                case 2:
                                    break;
                                case 3:

                                    break;
                            }

                        }
                    });

            builder.setCancelable(true);
        }else
            builder.setCancelable(false);

        if (!isFinishing()){
            builder.show();
        }
    }

    @Override
    public void onClick(View v) {

        if(v == closeBtn){

            AL.gSing().RA(ProfileMapActivity.this);
            ProfileMapActivity.this.finish();

        }else if(v == nextBtn){

            SharedPreferences prefs = getSharedPreferences("group.com.whereis.web", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // commit writes synchronously before finish runs, so any screen that reads this key
            // after this one closes sees the new choice.
            editor.putInt("user_profile_select_map", selected);
            editor.commit();

            AL.gSing().RA(ProfileMapActivity.this);
            ProfileMapActivity.this.finish();

        }else if (v == maptype1){

            // The first option maps to the stored value 0 and the second to 1; both drawables are
            // fetched again on every tap.
            Drawable selectedBackground = getResources().getDrawable(R.mipmap.check_red);
            Drawable nonSelectedBackground = getResources().getDrawable(R.mipmap.check_gray);

            maptype1_img.setBackground(selectedBackground);
            maptype2_img.setBackground(nonSelectedBackground);
            selected = 0;

        }else if (v == maptype2){

            Drawable selectedBackground = getResources().getDrawable(R.mipmap.check_red);
            Drawable nonSelectedBackground = getResources().getDrawable(R.mipmap.check_gray);

            maptype2_img.setBackground(selectedBackground);
            maptype1_img.setBackground(nonSelectedBackground);
            selected = 1;
        }

    }

    @Override
    public void onBackPressed() {
        // Back discards a selection that was not saved with the next button, just like the close
        // button does.
        super.onBackPressed();

        AL.gSing().RA(ProfileMapActivity.this);
        ProfileMapActivity.this.finish();
    }

}
