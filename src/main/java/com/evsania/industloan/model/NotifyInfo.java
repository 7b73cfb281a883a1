package com.evsania.industloan.model;

import java.io.Serializable;

/**
 * status and type are Strings, so compare them as text. The code list on the constructor reuses 6
 * to 13 for different steps, so a number alone may not identify one step.
 */
public class NotifyInfo implements Serializable {

    /**
     * destroy:5
     * 1:本地信息获取
     * 2:获取联系人
     * 3:等待验证
     * 4:预审中
     * 5:预审失败
     * 6:预审通过-审核中
     * 7:审核失败
     * 8:成功申请下款-划拨中
     * 6:成功申请下款-划拨中（前就是7）
     * 9:成功申请下款-划拨(成功前就是8)
     * 6:等待验证（继续静默操作）
     * 7:完成徐静默操作
     * 8、等待验证（不需要静默操作）
     * 9、非静默操作完成
     * 10 预支授信暂未过预审
     * token令牌被清空
     * 外链地址 (Intervetion)
     * 10 重复借款
     * 11 借款管控
     * 失败地址
     * 12 三期连续分享,还未申请也能跳转
     * 13 贷款详情的还款信息结果（同时web要处理提交还款后web自己跳转），第7步放款中
     * 12 弹窗性质 临时额度
     * 13 走预审
     */
    public NotifyInfo() {
    }

    public NotifyInfo(String userId, String status, String type, String desc, String pushId, String taskid, String messageid) {
        this.userId = userId;
        this.status = status;
        this.type = type;
        this.desc = desc;
        this.pushId = pushId;
        this.taskid = taskid;
        this.messageid = messageid;
    }

    /**
     * userId, pushId, taskid and messageid stay null. No constructor sets jumpInner or url.
     */
    public NotifyInfo(String status, String type, String desc) {
        this.status = status;
        this.type = type;
        this.desc = desc;
    }

    public String userId;
    public String status;
    public String type;
    public String desc;
    public String pushId;
    public String taskid;
    public String messageid;
    public String jumpInner;
    //干预地址
    public String url;

}
