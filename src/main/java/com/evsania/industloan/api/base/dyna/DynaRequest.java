/*
 * Generic request whose URL and parameters are set at run time instead of in a subclass; the raw
 * response envelope is stored unparsed in a DynaCommonResult. Call setUrl and addParam before
 * execute(), since execute reads both through getUrl and addParams.
 */
package com.evsania.industloan.api.base.dyna;

import com.evsania.industloan.api.base.ApiCallback;
import com.evsania.industloan.api.base.ApiRequest;
import com.evsania.industloan.platform.api.base.CommonResult;
import com.evsania.industloan.platform.net.base.ResultItem;

import java.util.ArrayList;
import java.util.List;

public class DynaRequest extends ApiRequest {

    /**
     * values and keys are parallel lists: the value at index i belongs to the key at index i, and
     * addParam keeps them the same length.
     */
    protected List<Object> values = new ArrayList<>();
    protected List<String> keys = new ArrayList<>();
    private String url;

    public DynaRequest(Object caller, ApiCallback callback) {
        super(caller, callback);
    }
    protected DynaCommonResult newDynaResult() {
        return new DynaCommonResult();
    }

    @Override
    protected CommonResult createResult() {
        return newDynaResult();
    }

    @Override
    protected void addParams() {
        int index = 0;
        for (String key : keys) {
            request.addParam(key, values.get(index));
            index++;
        }
    }

    protected void setData(DynaCommonResult result, ResultItem dataItem) {
        result.data = dataItem;
    }

    @Override
    protected void parseData(CommonResult result, ResultItem dataItem) {
        setData((DynaCommonResult) result, dataItem);
    }

    @Override
    protected String getUrl() {
        return url;
    }

    public void addParam(String key, Object value) {
        keys.add(key);
        values.add(value);
    }

    public void setUrl(String url){
        this.url = url;
    }
}
