/*
 * Sends a media id and image id to the save-media URL from ApiConfig through a DynaRequest and
 * reports the outcome by posting a message. Success posts the DynaCommonResult under 1879048193;
 * any other finished event posts an empty 1879048194.
 */
package com.evsania.industloan.presenter.media;

import android.content.Context;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.dyna.DynaCommonResult;
import com.evsania.industloan.api.base.dyna.DynaRequest;
import com.evsania.industloan.config.ApiConfig;
import com.evsania.industloan.platform.net.base.ProtocolType;
import com.evsania.industloan.presenter.base.BaseLoanModel;

public class ImageUploadPresenter extends BaseLoanModel implements ImageUploadContract {

    public ImageUploadPresenter(Context context) {
        super(context);
    }

    @Override
    public void uploadImage(String mediaid, String imageid) {
        DynaRequest request = new DynaRequest(this, new ApiCallback<DynaCommonResult>() {
            @Override
            public void onResponse(Object o, ProtocolType.ResponseEvent responseEvent, DynaCommonResult dynaCommonResult) {
                // Events that are not finished are ignored, so nothing is posted for them.
                if (ProtocolType.ResponseEvent.isFinish(responseEvent)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == responseEvent) {
                        postMessage(1879048193, dynaCommonResult);
                    } else {
                        postEmptyMessage(1879048194);
                    }
                }
            }
        });
        // URL and both parameters are set first; execute is the last step.
        request.setUrl(ApiConfig.getInstance().getSaveMediaUrl());
        request.addParam("mediaid", mediaid);
        request.addParam("imageid",imageid);
        request.execute();
    }

}
