/*
 * Lists the groups in GC.gSing().myCreateGroupList and lets the user open notification settings
 * for one of them. SetObj shows the empty layout when that list is null or empty. Otherwise it
 * binds the list to the ListView through NotoGroupListAdapter and registers this activity as the
 * row-click callback. onItemListClicked reads the chosen group's id, name, count and push count
 * from the same list and passes them to NotiSetActivity as extras.
 */
package com.velterix.web.View.Noti;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velterix.web.Golbal.GC;
import com.velterix.web.List.Noti.NotoGroupListAdapter;
import com.velterix.web.R;
import com.velterix.web.Utils.AL;

public class NotiActivity extends AppCompatActivity implements View.OnClickListener, NotoGroupListAdapter.NotiGroupListAdapterInterface {

    private LinearLayout empty_layout;

    private ImageButton backBtn;
    private ImageButton closeBtn;

    private ListView listView;
    private NotoGroupListAdapter groupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti);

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

    private void SetObj() {
        backBtn = (ImageButton) this.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        closeBtn = (ImageButton) this.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        empty_layout = (LinearLayout) this.findViewById(R.id.empty_layout);

        // A null list and an empty list both fall through to the empty layout. The ListView is
        // looked up and given an adapter only when there are entries.
        if (GC.gSing().myCreateGroupList != null) {
            if (GC.gSing().myCreateGroupList.size() > 0) {
                empty_layout.setVisibility(View.GONE);

                listView = (ListView) this.findViewById(R.id.listView);
                groupAdapter = new NotoGroupListAdapter(this, R.layout.list_noti_group, GC.gSing().myCreateGroupList);
                // Row taps come back through onItemListClicked with the row index.
                groupAdapter.setOnNotiGroupListAdapterInterface(this);
                listView.setAdapter(groupAdapter);
            }

            else {

                empty_layout.setVisibility(View.VISIBLE);
            }
        }
        else
            empty_layout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {

        if (v == backBtn) {

            AL.gSing().RA(this);

            finish();
        }
        else if (v == closeBtn) {

            // Unlike back, this branch does not call finish() itself. It passes six screen paths
            // to AL.gSing().PRA, and this activity's own path is among them.
            AL.gSing().PRA("View.Noti.NotiSetActivity");
            AL.gSing().PRA("View.Noti.NotiActivity");
            AL.gSing().PRA("View.Noti.NotiSetUseListActivity");
            AL.gSing().PRA("View.Noti.NotiSetIApp");
            AL.gSing().PRA("View.Group.GroupDetailSpaceActivity");
            AL.gSing().PRA("View.Group.GroupDetailActivity");
        }
    }


    @Override
    public void onItemListClicked(int idx) {

        Intent intent = new Intent(getApplicationContext(), NotiSetActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing NotiSetActivity in the task and removes the
        // screens above it, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // idx indexes the same list the adapter was built from, so the list must not have changed
        // since SetObj.
        intent.putExtra("gid", GC.gSing().myCreateGroupList.get(idx).get_gid());
        intent.putExtra("gname", GC.gSing().myCreateGroupList.get(idx).get_groupName());
        intent.putExtra("gcount", GC.gSing().myCreateGroupList.get(idx).get_groupCount());
        intent.putExtra("push_count", GC.gSing().myCreateGroupList.get(idx).get_push_count());

        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, this makes the same AL.gSing().RA call as the back
        // button.
        AL.gSing().RA(this);

        finish();
    }
}
