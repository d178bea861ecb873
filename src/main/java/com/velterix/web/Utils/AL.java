/*
 * Keeps one process-wide list of open activities so any screen can close others. Screens add
 * themselves on creation and remove themselves before finishing. PRA finishes the entries whose
 * local class name matches, and CA finishes every entry and empties the list.
 */
package com.velterix.web.Utils;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

public class AL {

    private static AL singleton = new AL();

    public static AL gSing() {
        return singleton;
    }

    public ArrayList<Activity> actList = new ArrayList<Activity>();

    // 새로운 액티비티 생성시에 AL.gSing().AA(this); 등록
    public void AA(Activity a) {
        actList.add(a);
    }
    // 액티비티 종료시에 AL.gSing().RA(this); 삭제
    public void RA(Activity a) {
        actList.remove(a);
    }

    // 클래스 이름(getLocalClassName)이 일치하는 액티비티를 종료하고 목록에서 삭제한다.
    public void PRA(String className) {
        // The loop runs over a copy because actList shrinks inside it. Removing from the list
        // being indexed would skip the entry that follows each match.
        ArrayList<Activity> aclist = new ArrayList<>();
        aclist.addAll(actList);

        for(int i=0; i<aclist.size(); i++){
            Log.e("A", "Activity Name = "+aclist.get(i).getLocalClassName());
            if(className.equals(aclist.get(i).getLocalClassName())){
                Log.e("A", "Activity Name DELETE");
                aclist.get(i).finish();
                actList.remove(aclist.get(i));
            }
        }
    }

    // 앱을 종료시킨다.
    public void CA() {

        ArrayList<Activity> aclist = new ArrayList<>();
        aclist.addAll(actList);

        for (Activity activity : aclist) {
            activity.finish();
        }

        aclist.clear();
        actList.clear();
    }
}
