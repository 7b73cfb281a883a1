/*
 * Keeps one status number for each archive page code, in a list that lines up by index with a
 * fixed list of page codes, and opens the ArchivesActivity screen that matches a code. getInstance
 * creates the single instance and fills the code list with 1000, 1002 and 1003.
 * getSelectedStatuses fills an empty status list with one 0 per code, so both lists have the same
 * indexes. updateStatus and setSelectedStatuses change the statuses. redirectToNextPending and
 * openFirstPending read them to choose which page to open next, through openByCode.
 */
package com.evsania.industloan.utils;

import android.content.Context;
import android.os.Bundle;

import com.evsania.industloan.activity.ArchivesActivity;
import com.evsania.industloan.helper.DataCache;
import com.evsania.industloan.platform.util.SignUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 档案页面之间关联数据状态管理
 *
 */
public class ArchiveStatusManager {

    //定义每个档案首页页面
    public static List<Integer> archiveCodes = new ArrayList<>();

    // 记录每个档案页面的状态，与 archiveCodes 一一对应
    public ArrayList<Integer> selectedStatuses = new ArrayList<>();

    /**
     * Created on the first getInstance call; the code list is filled only at that moment.
     */
    private static ArchiveStatusManager instance;

    public static ArchiveStatusManager getInstance() {
        if (instance == null) {
            instance = new ArchiveStatusManager();
            // Clearing first leaves exactly these three codes in this order, and that order fixes
            // the index at which each page's status is stored.
            archiveCodes.clear();
            archiveCodes.add(1000);
            archiveCodes.add(1002);
            archiveCodes.add(1003);
        }
        return instance;
    }
    public List<Integer> getArchiveCodes(){
        return  archiveCodes;
    }

    public void openArchives(Context context) {
        FragmentFactory.startActivityWithTypeAndBundle(context, ArchivesActivity.class, 12, new Bundle());
    }


    /**
     * The code must be one of archiveCodes, since its index is used directly to read the status
     * list.
     */
    public boolean isStatusRejected(int nextPageCode) {
        int currentPagePosition = archiveCodes.indexOf(nextPageCode);
        int status = getInstance().getSelectedStatuses().get(currentPagePosition);
        return status == 2;
    }




    /**
     * 是否需要跳转下一个未提交的档案页面
     */
    public boolean redirectToNextPending(final Context context, final int
            nextPageCode, final int from) {
        // Scans only positions after the given code for a status of 0, or 3 when the cached
        // IS_MODIFY_FOR_NO_REASON flag is true; && binds tighter than ||, so status 0 qualifies
        // whatever the flag. Example: statuses [0,0,1] and code 1000 give position 0, i=1 has
        // status 0, so position 0 is set to 2, 1002 opens and true is returned.
        int currentPagePosition = archiveCodes.indexOf(nextPageCode);
        for (int i = 0; i < getInstance().getArchiveCodes().size(); i++) {
            // Guards against a status list shorter than the code list, which setSelectedStatuses
            // can leave behind.
            if (i < getInstance().getSelectedStatuses().size()) {
                int status = getInstance().getSelectedStatuses().get(i);
                if (i > currentPagePosition && (status == 0 || status == 3 && DataCache.getInstance().getBoolean
                        ("IS_MODIFY_FOR_NO_REASON"))) {
                    getSelectedStatuses().set(currentPagePosition, 2);
                    openWithSource(context, archiveCodes.get(i), from);
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 跳转到第一个未完成的页面
     */
    public void openFirstPending(Context context, Bundle params) {
        // Assumes the status list is at least as long as the code list, since it reads
        // statuses.get(i) for every code.
        ArrayList<Integer> statuses = getSelectedStatuses();
        for (int i = 0; i < archiveCodes.size(); i++) {
            int item = archiveCodes.get(i);
            if (statuses.get(i) != 2) {
                openByCode(context, item, params);
                return;
            }
        }
        // Reached only when every status is 2; code 2000 falls to the default branch of
        // openByCode, which opens type 14 and drops params.
        openByCode(context, 2000, params);
    }

    /**
     * 有来源打开
     */
    private void openWithSource(Context context, int code, int from) {
        // The receiving page gets the caller's origin and the live status list, not a copy made
        // here.
        Bundle params = new Bundle();
        params.putInt("from", from);
        params.putIntegerArrayList("statusList", getSelectedStatuses());
        openByCode(context, code, params);
    }



    /**
     * 根据code打开对应页面
     */
    private void openByCode(Context context, int code, Bundle params) {
        // Each code maps to an ArchivesActivity type; 1001 is handled even though it is not in
        // archiveCodes.
        switch (code) {
            case 1000:

                FragmentFactory.startActivityWithTypeAndBundle(context, ArchivesActivity.class, 12, params);
                break;
            case 1001:
                FragmentFactory.startActivityWithTypeAndBundle(context, ArchivesActivity.class, 9, params);
                break;
            case 1002:
                FragmentFactory.startActivityWithTypeAndBundle(context, ArchivesActivity.class, 13, params);
                break;
            case 1003:
                FragmentFactory.startActivityWithTypeAndBundle(context, ArchivesActivity.class, 15, params);

                break;
            default:
                FragmentFactory.startActivityWithTypeAndBundle(context, ArchivesActivity.class, 14, new Bundle());
                break;

        }
    }



    /**
     * A code not in the list is ignored without error.
     */
    public void updateStatus(int code, int status) {
        if (archiveCodes.contains(code)) {
            int codeIndex = archiveCodes.indexOf(code);
            getSelectedStatuses().set(codeIndex, status);
        }
    }

    /**
     * Refills the existing list rather than replacing it, so callers holding the list from
     * getSelectedStatuses see the new values; null or empty input leaves it empty, and the next
     * read refills it with zeros.
     */
    public void setSelectedStatuses(ArrayList<Integer> statuses) {
        getSelectedStatuses().clear();
        if (SignUtil.isNotNullOrEmpty(statuses)) {
            selectedStatuses.addAll(statuses);
        }
    }

    /**
     * With three codes, an empty list becomes [0,0,0].
     */
    public ArrayList<Integer> getSelectedStatuses() {
        if (SignUtil.isEmptyObject(selectedStatuses)) {
            for (int i = 0; i < archiveCodes.size(); i++) {
                selectedStatuses.add(i, 0);
            }
        }
        return selectedStatuses;
    }


}
