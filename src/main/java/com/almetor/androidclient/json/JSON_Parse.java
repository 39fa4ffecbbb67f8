/*
 * Turns a JSON response string into a BaseEntity, copying code, msg and ret when present and
 * keeping the full text as the message; empty or malformed input yields null.
 */
package com.almetor.androidclient.json;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.almetor.androidclient.entity.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JSON_Parse {
    public static BaseEntity parse(String result){
        BaseEntity base = null;
       if(TextUtils.isEmpty(result)){
           return null;
       }
        
        try {
            base = new BaseEntity();
            JSONObject jbo=new JSONObject(result);
            // isNull is true for a missing key as well as for a JSON null, so such fields stay
            // unset; for {"code":"200"} only code is filled.
            if(!jbo.isNull("code")){
                base.setCode(jbo.getString("code"));
            }
            if(!jbo.isNull("msg")){
                base.setMsg(jbo.getString("msg"));
            }
            if(!jbo.isNull("ret")){
                base.setRet(jbo.getInt("ret"));
            }
            base.setMessage(result);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return base;
    }
}
