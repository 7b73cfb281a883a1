package com.evsania.industloan.presenter.request;

import com.evsania.industloan.api.device.bean.DeviceInfo;
import com.evsania.industloan.platform.base.presenter.Presenter;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Every call returns at once. Results arrive later as posted messages with numeric codes, never as
 * return values, so callers must listen for those codes.
 */
public interface LoanRequestApi extends Presenter {


    /**
     * 发送手机验证码
     *
     * @param phone    手机号
     * @param type     验证码类型
     */
    void sendSmsCode(int hashCode, String phone, int type);

    /**
     * 上传文件
     *
     * @param saveType 存储类型
     * @param fileType 文件类型
     */
    void uploadFiles(List<File> files, int saveType, int fileType);

    /**
     * 获取状态
     */
    void loadStatus(int type);

    /**
     * 获取APP配置参数信息
     */
    void fetchSettings();

    /**
     * 提交用户反馈
     *
     * @param suggest_content 反馈内容
     * @param contact_way     联系方式
     * @param help_type_id     帮助类型
     */
    void submitFeedback(String suggest_content, String contact_way, String help_type_id);

    /**
     *   同步app各表内容
     */
    void syncAppInfo(String bankListTime, String areaListTime, String cashPurposeTime,
                     String iosAppListTime, String InComeListTime, DeviceInfo deviceInfo);
    /**
     *   请求网络
     */
    void requestUrl(int hashCode, Map<String, String> prams);

    /**
     *
     *  检查phone
     */
    void checkPhone(String phone, int type);

    /**
     *获取用户协议
     */
    void fetchAgreement();

    /**
     * 同步推送用户信息
     */
    void uploadAppInfo();

    /**
     * Sends the current user and app identifiers. No result message is ever posted for this call.
     */
    void reportAppUsage();

    /**
     * 事件已读
     */
    void fetchTemplate(int hashCode, String msgId);


     /**
      * Takes no arguments. Success posts the response; failure posts an empty message.
      */
     void loadDetail();
}
