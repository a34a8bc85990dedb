package com.talbeto.common.utils.baidu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.utils.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Baidu's text-censor service, over its REST API.
 */
public class BaiduHelper {

    private static final String TAG = "BaiduHelper";
    // conclusionType of a text that passes
    private static final int CONCLUSION_PASS = 1;
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Asks the service about text off the main thread, and hands on true when it passes, false
     * when it is blocked, null when the service can't be reached or answers an error.
     */
    public static void contentFilter(String text, DbHelper.OpComplete<Boolean> opComplete) {
        Request request = new Request.Builder().url(AppConfig.getUrl(AppConfig.KEY_CONTENT_FILTER_URL))
                .post(new FormBody.Builder().add("text", text).build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(TAG, "content filter error:" + e.getMessage());
                opComplete.onComplete(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Boolean pass = null;
                try (Response r = response) {
                    JSONObject result = JSON.parseObject(r.body().string());
                    Integer conclusion = result.getInteger("conclusionType");
                    if (r.isSuccessful() && !result.containsKey("error_code") && conclusion != null) {
                        pass = conclusion == CONCLUSION_PASS;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "content filter answer error:" + e.getMessage());
                }
                opComplete.onComplete(pass);
            }
        });
    }
}
