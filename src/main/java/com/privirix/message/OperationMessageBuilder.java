/*
 * Builds an operation signalling message as JSON in three calls. buildHeaderMessage gives the
 * common header, buildBodyMessageWithParams gives the body, and merge nests them under head and
 * body. Each method catches JSONException, prints it and returns the object it had created.
 */
package com.privirix.message;

import com.privirix.master.MasterApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationMessageBuilder implements IMessageBuilder {

    @Override
    public JSONObject buildBodyMessageWithParams(String... params) {
        JSONObject body = null;
        try {
            body = new JSONObject();
            JSONObject data = new JSONObject();
            // params[0] must exist: calling with no arguments throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            data.put("operation", params[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public JSONObject buildHeaderMessage() {
        // Each header takes its seq from MasterApplication; type is fixed at 5120 and status at 0.
        int seq = MasterApplication.getInstanse().getReq();
        JSONObject header = null;
        try {
            header = new JSONObject();
            header.put("seq", seq);
            header.put("type", 5120);
            header.put("status", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return header;
    }

    @Override
    public JSONObject merge(JSONObject header, JSONObject body) {
        JSONObject data = null;
        try {
            data = new JSONObject();
            // A null body or header leaves that key out, since org.json put with a null value
            // removes the mapping.
            data.put("body", body);
            data.put("head", header);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
