/*
 * Serializable app version record, built only through its full constructor, since no no-arg
 * constructor is declared.
 */
package com.evsania.industloan.model;

import java.io.Serializable;

public class VersionInfo implements Serializable{

    /**
     * The parameter order, with updateDesc fourth and updatetime last, differs from the field
     * order; force, deviceType and promptRate are adjacent ints, so swapping them at a call site
     * still compiles.
     */
    public VersionInfo(String versionno,String versionname,String downloadUrl,String updateDesc,int force,int deviceType,int promptRate,String updatetime){
        this.versionno = versionno;
        this.versionname = versionname;
        this.downloadUrl = downloadUrl;
        //1 显示更新弹框  0 不显示
        this.force = force;
        //1 Android  2 IOS
        this.deviceType = deviceType;
        this.updateDesc = updateDesc;
        //弹出频率 1每次 2每日 3不提示
        this.promptRate = promptRate;
        // A plain string, so no date parsing happens here.
        this.updatetime = updatetime;
    }

    public String versionno;
    public String versionname;
    public String downloadUrl;
    //1 显示更新弹框  0 不显示
    public int force;
    //1 Android  2 IOS
    public int deviceType;
    public String updateDesc;
    //弹出频率 1每次 2每日 3不提示
    public int promptRate;
    public String updatetime;
}
