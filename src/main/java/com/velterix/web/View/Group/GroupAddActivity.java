/*
 * Lets the user type a group name, asks the server whether it can be used, and moves on to
 * GroupAddNextPagerActivity when it can. The next button stays enabled only while the field has
 * text. A tap on it stores the name in GC.gSing().S_groupName and posts it to the group-check
 * endpoint. Code "0" opens the next screen, "1000" shows the server message and calls
 * GC.gSing().LogOut, and any other code or an empty or unparsable reply shows an alert. This
 * screen closes itself on a later resume once GC.gSing().S_groupCreateFini has been set.
 */
package com.velterix.web.View.Group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velterix.web.Golbal.GC;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GroupAddActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    /**
     * Shown while the request runs, and hidden again on every outcome: directly on success, and
     * through ShowAlert on every other path.
     */
    private ConstraintLayout loadingLayout;
    ImageButton closeBtn,groupClearBtn;
    Button nextBtn;
    EditText groupEditText;
    TextView howMuchTextView;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_group_add );

        // Paired with AL.gSing().RA(this), which this class calls on each path where it finishes
        // itself: the close button and onResume.
        AL.gSing( ).AA( this );

        SetObj( );
    }

    @Override
    protected void onResume( ) {
        super.onResume( );

        // Checked on every resume, the first one included. The flag is cleared before finish so
        // that the next GroupAddActivity opened does not close itself at once.
        if ( GC.gSing( ).S_groupCreateFini ) {
            GC.gSing( ).S_groupCreateFini = false;
            AL.gSing( ).RA( this );
            finish( );
        }
    }

    @Override
    protected void onDestroy( ) {
        super.onDestroy( );
    }

    /**
     * Percent-encodes one form value, e.g. "my group" becomes "my+group". A null input stays null,
     * and String.format then writes it as the text "null". UTF-8 is a required charset, so the
     * empty-string fallback is not expected to run.
     */
    private static String encodeParam( String value ) {
        if ( value == null ) { return null; }
        try {
            return URLEncoder.encode( value, "UTF-8" );
        } catch ( UnsupportedEncodingException e ) {
            return "";
        }
    }

    private void SetObj( ) {
        loadingLayout = findViewById( R.id.loadingLayout );

        closeBtn = findViewById( R.id.closeBtn );
        closeBtn.setOnClickListener(this);

        nextBtn = findViewById( R.id.nextBtn );
        nextBtn.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so clickability is turned off after it; the
        // button starts disabled until text is typed.
        nextBtn.setClickable( false );

        groupClearBtn = findViewById( R.id.groupClearBtn );
        groupClearBtn.setOnClickListener(this);
        groupEditText = findViewById( R.id.groupEditText );
        groupEditText.addTextChangedListener(this);

        howMuchTextView = findViewById( R.id.howMuchTextView );
    }

    /*****************************************************************************
     * 설명 : NextBtn 사용가능자
     *****************************************************************************/
    private void CheckStateNextBtn( ) {
        // Any non-empty text, even spaces only, enables the button, and the background drawable is
        // swapped to match.
        if ( groupEditText.getText( ).toString( ).length( ) > 0 ) {
            nextBtn.setClickable( true );
            nextBtn.setBackground( getResources( ).getDrawable( R.drawable.term_check_lound_ready ) );
        }
        else {
            nextBtn.setClickable( false );
            nextBtn.setBackground( getResources( ).getDrawable( R.drawable.term_check_lound_not_ready ) );
        }
    }

    /*****************************************************************************
     * 설명 : 40. Alert 처리
     *****************************************************************************/
    private void ShowAlert( final String titleTxt, final String messageTxt, final String okBtnTxt, final String cancelBtnTxt, Boolean isCancel, final int actionType ) {
        // Hides the loading overlay first so it does not stay up behind the dialog. Every call in
        // this file passes isCancel false, so back and outside touches are ignored and only the OK
        // button closes the dialog.
        loadingLayout.setVisibility( View.GONE );

        AlertDialog.Builder alert = new AlertDialog.Builder( this );
        alert.setTitle( titleTxt );
        alert.setMessage( messageTxt );

        alert.setPositiveButton( okBtnTxt, new DialogInterface.OnClickListener( ) {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                if ( actionType == 3 ) {
                }
            }
        } );

        if ( isCancel ) {
            alert.setNegativeButton( cancelBtnTxt, new DialogInterface.OnClickListener( ) {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    if ( actionType == 3 ) {
                    }
                }
            } );

            alert.setCancelable( true );
        }
        else { alert.setCancelable( false ); }

        // Skips showing while the activity is finishing, so no dialog is attached to a window that
        // is going away.
        if ( !isFinishing( ) ) { alert.show( ); }
    }

    @Override
    public void onClick( View v ) {
        if(v == closeBtn){
            AL.gSing( ).RA( this );
            finish( );
        }else if(v == groupClearBtn){
            groupEditText.setText("");
        }else if(v == nextBtn){
            // The name is handed to the task through GC, and doInBackground reads it back from
            // there.
            GC.gSing( ).S_groupName = groupEditText.getText().toString();

            new ToFromServerGetGroupNameCheck().execute();
        }
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {    }

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count ) {    }

    @Override
    public void afterTextChanged( Editable s ) {
        CheckStateNextBtn( );
        // Shows the current length against 20, e.g. "abc" gives "3/20".
        howMuchTextView.setText(String.format("%d/20",s.toString().length()));
    }

    /*****************************************************************************
     * 설명 : 그룹명 사용 가능 여부 확인
     *****************************************************************************/
    private class ToFromServerGetGroupNameCheck extends AsyncTask< Void, Void, String > {

        @Override
        protected void onPreExecute( ) {
            super.onPreExecute( );

            loadingLayout.setVisibility( View.VISIBLE );
        }

        @Override
        protected String doInBackground( Void... params ) {
            // Appends gname to the common parameter string; e.g. a name "A&B" goes out as
            // gname=A%26B, so the ampersand cannot split the field.
            String param = String.format( "%s&gname=%s", GC.gSing( ).CommonParameter( getApplicationContext( ) ), encodeParam( GC.gSing( ).S_groupName ) );
            return Util.CommunicateServer.HttpPostData( "https://server.example/GROUP/get_group_check.php", param );
        }

        @Override
        protected void onPostExecute( String result ) {
            if ( result != null ) {
                try {
                    JSONObject jObject_Parent = new JSONObject( result );
                    // The reply is an object whose result key holds an array, read back through
                    // getString and parsed again. Its first element carries the code and the
                    // message.
                    JSONArray jObject_Child = new JSONArray( jObject_Parent.getString( getResources( ).getString( R.string.json_result ) ) );
                    JSONObject jObject_Child2 = jObject_Child.getJSONObject( 0 );

                    if ( jObject_Child2.getString( getResources( ).getString( R.string.json_result_code ) ).equals( "0" ) ) {
                        loadingLayout.setVisibility( View.GONE );

                        Intent newGroup = new Intent( getApplicationContext( ), GroupAddNextPagerActivity.class );
                        // With CLEAR_TOP plus SINGLE_TOP, an existing GroupAddNextPagerActivity in
                        // the task is reused and anything above it is cleared. This activity stays
                        // underneath and is resumed later.
                        newGroup.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        newGroup.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                        startActivity(newGroup);
                    } else if ( jObject_Child2.getString( getResources( ).getString( R.string.json_result_code ) ).equals( "1000" ) ) {
                        ShowAlert( "", jObject_Child2.getString( getResources( ).getString( R.string.json_result_msg ) ), getString( R.string.DIALOG_OK ), "", false, 3 );

                        // LogOut runs right after the dialog is shown, without waiting for OK.
                        GC.gSing( ).LogOut( GroupAddActivity.this );
                    } else {
                        ShowAlert( "", jObject_Child2.getString( getResources( ).getString( R.string.json_result_msg ) ), getString( R.string.DIALOG_OK ), "", false, 3 );
                    }
                } catch ( JSONException e ) {
                    // A parse error, a missing key or an empty result array ends up here and is
                    // reported like a null reply.
                    Log.e( "A", "Error : ", e );
                    ShowAlert( "", getString( R.string.SERVER_ERROR_NETWORK ), getString( R.string.DIALOG_OK ), "", false, 3 );
                } catch ( Exception e ) {
                    Log.e( "A", "Error : ", e );
                    ShowAlert( "", getString( R.string.SERVER_ERROR_NETWORK ), getString( R.string.DIALOG_OK ), "", false, 3 );
                }
            } else {
                ShowAlert( "", getString( R.string.SERVER_ERROR_NETWORK ), getString( R.string.DIALOG_OK ), "", false, 3 );
            }

            super.onPostExecute( result );
        }

    }
}
