/*
 * Builds the JSON request for an outgoing call in three steps: a header with the next sequence
 * number, a body describing the call endpoints, and merge, which places them under head and body.
 * The body draws relay and session data from Constant.calloutQueryBean, which must already be set,
 * and caller-specific values from params.
 */
package com.privirix.master;

import com.privirix.message.IMessageBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CalloutMessageBuilder implements IMessageBuilder {

    @Override
    public JSONObject buildBodyMessageWithParams(String... params) {
        JSONObject body = null;
        try {
            body = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("relayip", Constant.calloutQueryBean.getBody().getRelayip());
            data.put("srcaccount", Constant.calloutQueryBean.getBody().getDestaccount());
            data.put("type", 1024);
            data.put("relayport", Constant.calloutQueryBean.getBody().getRelayport());
            // params must hold at least three entries: index 0 is the destination account, index 2
            // the bakport, and index 1 the local IP used below.
            data.put("destaccount", params[0]);
            data.put("useVideo", Config.CAN_VIDEO);
            data.put("bakport", params[2]);
            data.put("destssid", Constant.calloutQueryBean.getBody().getSessionid());
            // Without a known inter address, the fixed defaults 11111 and an empty IP are sent.
            data.put("peerInterPort", Constant.mInterAddr == null ? 11111 : Constant.mInterAddr.getInterport());
            data.put("peerInterIP", Constant.mInterAddr == null ? "" : Constant.mInterAddr.getInterIP());
            data.put("peerLocalPort", Config.LOCAL_PORT);   
            data.put("peerLocalIP", params[1]);
            data.put("srcssid", Constant.calloutQueryBean.getBody().getSessionid() + 1);
            // data is stored as its string form, so the receiver gets JSON text nested inside the
            // body rather than a nested object.
            body.put("data", data.toString());
            body.put("destaccount", Constant.calloutQueryBean.getBody().getDestaccount());
            body.put("datatype", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    @Override
    public JSONObject buildHeaderMessage() {
        int seq = MasterApplication.getInstanse().getReq();
        JSONObject header = null;
        try {
            header = new JSONObject(); 
            header.put("seq", seq);
            header.put("type", 4);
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
            data.put("body", body);
            data.put("head", header);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

}
