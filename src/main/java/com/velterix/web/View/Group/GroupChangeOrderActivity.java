/*
 * Loads the members of one group, lets the user choose a new group owner among them, and sends the
 * change to the server. onCreate reads gname and gorderEmail from the starting intent, seeds
 * ch_email with the current owner's email and requests the member list, in which the current owner
 * starts checked. Tapping a member selects them unless their identifier is all digits. The next
 * button closes the screen unchanged when the choice still equals the original owner, and
 * otherwise posts the change and closes on code "0". Every server message or error is shown
 * through ShowAlert, whose OK button also closes the screen.
 */
package com.velterix.web.View.Group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velterix.web.Golbal.GC;
import com.velterix.web.List.GroupPeopleAdapter;
import com.velterix.web.List.GroupPeopleList;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;
import com.velterix.web.Utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChangeOrderActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {
    /**
     * Made visible by each task's onPreExecute. It is hidden on success, or through ShowAlert on
     * every other path.
     */
    private ConstraintLayout loadingLayout;
    private ImageButton closeBtn;
    private Button nextBtn;
    /**
     * ch_email is the email of the chosen owner. new_orderName is set in the same tap that changes
     * ch_email, so it is filled whenever the change request is sent.
     */
    private String ch_email = "", new_orderName = "";
    private SearchView searchView;
    /**
     * groupListOrg collects every parsed member, and groupList, the list the adapter shows, gets a
     * copy once loading is done. Both lists hold the same GroupPeopleList objects, so set_check
     * through one is seen through the other.
     */
    private ArrayList<GroupPeopleList> groupList, groupListOrg;
    private GroupPeopleAdapter groupAdapter;
    private ListView listView;
    /**
     * Kept so that later handlers can read gname and gorderEmail again after onCreate.
     */
    private Intent intent;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_group_order_change );
        AL.gSing( ).AA( this );

        SetObj( );

        intent = getIntent( );
        // Starting from the current owner makes pressing next without a new pick close the screen
        // without a request.
        ch_email = intent.getStringExtra( "gorderEmail" );
        // The arguments become params[0] (group name) and params[1] (current owner email) in
        // doInBackground.
        new ToFromServerGetGroupMember( ).execute( intent.getStringExtra( "gname" ), intent.getStringExtra( "gorderEmail" ) );
    }

    @Override
    protected void onResume( ) { super.onResume( ); }

    @Override
    protected void onDestroy( ) { super.onDestroy( ); }

    /**
     * Percent-encodes each form value below, e.g. "New Owner" becomes "New+Owner". A null input
     * stays null and is formatted as "null". UTF-8 is a required charset, so the fallback is not
     * expected to run.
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
        closeBtn.setOnClickListener( this );

        nextBtn = findViewById( R.id.nextBtn );
        nextBtn.setOnClickListener( this );

        searchView = findViewById( R.id.groupPeopleText );
        searchView.setIconifiedByDefault( false );
        searchView.setOnQueryTextListener( this );

        // getIdentifier resolves the framework's id for the SearchView's inner text field by name
        // at run time, because that id is not in the app's R class. The field is then recoloured.
        int id = searchView.getContext( ).getResources( ).getIdentifier( "android:id/search_src_text", null, null );
        EditText searchEditText = searchView.findViewById( id );
        searchEditText.setHintTextColor( getResources( ).getColor( R.color.GROUP_LIST_PEOPLE_COUNT_GRAY ) );
        searchEditText.setTextColor( getResources( ).getColor( R.color.DARK_GRAY ) );

        groupList = new ArrayList<>( );
        groupListOrg = new ArrayList<>( );
        listView = findViewById( R.id.groupListView );
        // The adapter is bound to groupList itself, so items added to that list appear after
        // notifyDataSetChanged.
        groupAdapter = new GroupPeopleAdapter( this, R.layout.list_group_add_people, groupList );
        listView.setAdapter( groupAdapter );
        listView.setOnItemClickListener( this );
    }

    /*****************************************************************************
     * 설명 : NextBtn 사용가능자
     *****************************************************************************/
    private void CheckStateNextBtn( ) {
        nextBtn.setClickable( true );
        nextBtn.setBackground( getResources( ).getDrawable( R.drawable.term_check_lound_ready ) );
    }

    /*****************************************************************************
     * 설명 : 40. Alert 처리
     *****************************************************************************/
    private void ShowAlert( final String titleTxt, final String messageTxt, final String okBtnTxt, final String cancelBtnTxt, Boolean isCancel, final int actionType ) {
        // Hides the loading overlay before showing the message. Every call here passes actionType
        // 3, so pressing OK runs AL.gSing().RA and closes the screen with the same exit animation
        // as the close button. The only way out of any message is back out of this screen.
        loadingLayout.setVisibility( View.GONE );

        AlertDialog.Builder alert = new AlertDialog.Builder( this );
        alert.setTitle( titleTxt );
        alert.setMessage( messageTxt );

        alert.setPositiveButton( okBtnTxt, new DialogInterface.OnClickListener( ) {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                if ( actionType == 3 ) {
                    AL.gSing( ).RA( GroupChangeOrderActivity.this );
                    finish( );
                    overridePendingTransition( R.anim.fadel, R.anim.topout );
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

        // Not shown if the activity is already finishing, so no dialog is attached to a window
        // that is going away.
        if ( !isFinishing( ) ) { alert.show( ); }
    }

    @Override
    public void onClick( View v ) {
        if ( v == closeBtn ) {
            AL.gSing( ).RA( this );
            finish( );
            overridePendingTransition( R.anim.fadel, R.anim.topout );
        }
        else if ( v == nextBtn ) {
            // Same owner as at the start means there is nothing to send, so the screen just
            // closes. Otherwise the four arguments are the group name, the old owner email, the
            // new owner email and the new owner name, which doInBackground reads as params[0] to
            // params[3].
            if ( ch_email.equals( intent.getStringExtra( "gorderEmail" ) ) ) {
                AL.gSing( ).RA( this );
                finish( );
                overridePendingTransition( R.anim.fadel, R.anim.topout );
            } else {
                new ToFromServerSetGroupOrderChange( ).execute( intent.getStringExtra( "gname" ), intent.getStringExtra( "gorderEmail" ), ch_email, new_orderName );
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit( String query ) { return false; }

    @Override
    public boolean onQueryTextChange( String newText ) { return false; }

    @Override
    public void onItemClick( AdapterView< ? > parent, View view, int position, long id ) {
        String numberPattern = "^[0-9]+$";
        String phone = groupList.get( position ).get_phone( );
        boolean bPhone = Pattern.matches( numberPattern, phone );

        if ( bPhone ) {
            Toast.makeText( this, groupList.get( position ).get_peopleName( ) + getString( R.string.GROUP_ORDER_CHANGE_MSG ), Toast.LENGTH_SHORT ).show( );
        } else {
            // Clears every row first, so the tapped row is the only one left checked.
            for ( int lp = 0; lp < groupList.size( ); lp++ ) {
                groupList.get( lp ).set_check( false );
            }

            groupList.get( position ).set_check( true );
            ch_email = groupList.get( position ).get_phone( );
            new_orderName = groupList.get( position ).get_peopleName( );

            Log.e( "A", "Name == " + new_orderName );

            // Only the check marks change, so a refresh of the existing rows is enough.
            groupAdapter.notifyDataSetChanged( );
        }
    }

    /*****************************************************************************
     * 설명 : 그룹장을 변경한다.
     *****************************************************************************/
    private class ToFromServerSetGroupOrderChange extends AsyncTask< String, Void, String > {

        @Override
        protected void onPreExecute( ) {
            super.onPreExecute( );

            loadingLayout.setVisibility( View.VISIBLE );
        }

        @Override
        protected String doInBackground( String... params ) {
            // Builds the form body; e.g. a new owner named "New Owner" goes out as
            // ch_ordername=New+Owner.
            String param = String.format( "%s&gname=%s&gorderemail=%s&ch_gorderemail=%s&ch_ordername=%s", GC.gSing( ).CommonParameter( getApplicationContext( ) ), encodeParam( params[0] ), encodeParam( params[1] ), encodeParam( params[2] ), encodeParam( params[3] ) );
            Log.e( "A", "ToFromServerSetGroupOrderChange param == https://server.example/GROUP/set_group_order.php/?" + param );
            return Util.CommunicateServer.HttpPostData( "https://server.example/GROUP/set_group_order.php", param );
        }

        @Override
        protected void onPostExecute( String result ) {
            if ( result != null ) {
                try {
                    Log.e( "A", "ToFromServerSetGroupOrderChange = " + result );
                    JSONObject jObject_Parent = new JSONObject( result );
                    JSONArray jObject_Child = new JSONArray( jObject_Parent.getString( getResources( ).getString( R.string.json_result ) ) );
                    JSONObject jObject_Child2 = jObject_Child.getJSONObject( 0 );

                    // On code "0" the screen closes at once with no confirmation dialog. On "1000"
                    // the message is shown and LogOut is called right after, without waiting for
                    // OK.
                    if ( jObject_Child2.getString( getResources( ).getString( R.string.json_result_code ) ).equals( "0" ) ) {
                        loadingLayout.setVisibility( View.GONE );

                        AL.gSing( ).RA( GroupChangeOrderActivity.this );
                        finish( );
                        overridePendingTransition( R.anim.fadel, R.anim.topout );
                    } else if ( jObject_Child2.getString( getResources( ).getString( R.string.json_result_code ) ).equals( "1000" ) ) {
                        ShowAlert( "", jObject_Child2.getString( getResources( ).getString( R.string.json_result_msg ) ), getString( R.string.DIALOG_OK ), "", false, 3 );

                        GC.gSing( ).LogOut( GroupChangeOrderActivity.this );
                    } else {
                        ShowAlert( "", jObject_Child2.getString( getResources( ).getString( R.string.json_result_msg ) ), getString( R.string.DIALOG_OK ), "", false, 3 );
                    }
                } catch ( JSONException e ) {
                    // Malformed JSON, a missing key or an empty result array lands here and is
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

    /**
     * Follows the close button's exit path: AL.gSing().RA, finish and the same exit animation,
     * after the default back handling.
     */
    @Override
    public void onBackPressed( ) {
        super.onBackPressed( );

        AL.gSing( ).RA( this );
        finish( );
        overridePendingTransition( R.anim.fadel, R.anim.topout );
    }

    /*****************************************************************************
     * 설명 : 그룹 멤버 목록 조회
     *****************************************************************************/
    private class ToFromServerGetGroupMember extends AsyncTask< String, Void, String > {

        @Override
        protected void onPreExecute( ) {
            super.onPreExecute( );

            loadingLayout.setVisibility( View.VISIBLE );
        }

        @Override
        protected String doInBackground( String... params ) {
            // Sends the group name and the current owner email; the reply lists the members sorted
            // into an inside section and an outside section.
            String param = String.format( "%s&gname=%s&gorderemail=%s", GC.gSing( ).CommonParameter( getApplicationContext( ) ), encodeParam( params[0] ), encodeParam( params[1] ) );
            return Util.CommunicateServer.HttpPostData( "https://server.example/GROUP/get_group_member.php", param );
        }

        @Override
        protected void onPostExecute( String result ) {
            if ( result != null ) {
                try {
                    Log.e( "A", "ToFromServerGetGroupMember = " + result );
                    JSONObject jObject_Parent = new JSONObject( result );
                    JSONArray jObject_Child = new JSONArray( jObject_Parent.getString( getResources( ).getString( R.string.json_result ) ) );
                    JSONObject jObject_Child2 = jObject_Child.getJSONObject( 0 );

                    // Code "0" is checked on the first result element before any member is parsed.
                    // Each later section has an exist array, which must be present, and a member
                    // array that is read only when the first exist element's code is "1".
                    if ( jObject_Child2.getString( getResources( ).getString( R.string.json_result_code ) ).equals( "0" ) ) {
                        // The overlay is hidden before parsing. A later parse error still goes
                        // through ShowAlert.
                        loadingLayout.setVisibility( View.GONE );

                        jObject_Child = new JSONArray( jObject_Parent.getString( getResources( ).getString( R.string.json_group_member_exist_inside ) ) );
                        jObject_Child2 = jObject_Child.getJSONObject( 0 );
                        if ( jObject_Child2.getString( getResources( ).getString( R.string.json_result_code ) ).equals( "1" ) ) {
                            jObject_Child = new JSONArray( jObject_Parent.getString( getResources( ).getString( R.string.json_group_member_inside ) ) );
                            for ( int lp = 0; lp < jObject_Child.length( ); lp++ ) {
                                jObject_Child2 = jObject_Child.getJSONObject( lp );

                                // An inside member whose email equals the current owner starts
                                // checked, and that is how the current owner appears as selected.
                                if ( jObject_Child2.getString( getString( R.string.json_email ) ).equals( intent.getStringExtra( "gorderEmail" ) ) ) {
                                    groupListOrg.add( new GroupPeopleList( jObject_Child2.getString( getString( R.string.json_name ) ), true, jObject_Child2.getString( getString( R.string.json_email ) ), jObject_Child2.getString( getString( R.string.json_profie_image ) ) ) );
                                } else {
                                    groupListOrg.add( new GroupPeopleList( jObject_Child2.getString( getString( R.string.json_name ) ), false, jObject_Child2.getString( getString( R.string.json_email ) ), jObject_Child2.getString( getString( R.string.json_profie_image ) ) ) );
                                }
                            }
                        }

                        jObject_Child = new JSONArray( jObject_Parent.getString( getResources( ).getString( R.string.json_group_member_exist_outside ) ) );
                        jObject_Child2 = jObject_Child.getJSONObject( 0 );
                        if ( jObject_Child2.getString( getResources( ).getString( R.string.json_result_code ) ).equals( "1" ) ) {
                            jObject_Child = new JSONArray( jObject_Parent.getString( getResources( ).getString( R.string.json_group_member_outside ) ) );
                            for ( int lp = 0; lp < jObject_Child.length( ); lp++ ) {
                                jObject_Child2 = jObject_Child.getJSONObject( lp );
                                // Outside members never start checked and get an empty string for
                                // the profile image.
                                groupListOrg.add( new GroupPeopleList( jObject_Child2.getString( getString( R.string.json_name ) ), false, jObject_Child2.getString( getString( R.string.json_email ) ), "" ) );
                            }
                        }

                        // groupList is filled only after both sections parse, so a failure part
                        // way leaves the visible list empty. Inside members come before outside
                        // members, each in server order.
                        for(int lp=0;lp<groupListOrg.size();lp++){
                            groupList.add(groupListOrg.get(lp));
                        }

                        groupAdapter.notifyDataSetChanged( );
                    } else if ( jObject_Child2.getString( getResources( ).getString( R.string.json_result_code ) ).equals( "1000" ) ) {
                        ShowAlert( "", jObject_Child2.getString( getResources( ).getString( R.string.json_result_msg ) ), getString( R.string.DIALOG_OK ), "", false, 3 );

                        GC.gSing( ).LogOut( GroupChangeOrderActivity.this );
                    } else {
                        ShowAlert( "", jObject_Child2.getString( getResources( ).getString( R.string.json_result_msg ) ), getString( R.string.DIALOG_OK ), "", false, 3 );
                    }
                } catch ( JSONException e ) {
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
