package com.privirix.message;

import org.json.JSONObject;

/**
 * Description: 协议报文格式化工具
 */
public interface IMessageBuilder {

    /**
     * 创建通用信令
     *
     * @return
     */
    JSONObject buildHeaderMessage();

    /**
     * 创建信令内容
     *
     * @param params
     * @return
     */
    JSONObject buildBodyMessageWithParams(String... params);

    /**
     * 将通用信令与信令内容合并
     *
     * @param header
     * @param body
     * @return
     */
    JSONObject merge(JSONObject header, JSONObject body);
}
