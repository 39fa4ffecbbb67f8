/*
 * Holder for a parsed callout query response, split into a head bean and a body bean.
 */
package com.privirix.master;

public class CalloutBean {
    private QueryBodyBean body;
    private HeadBean head;
    
    public HeadBean getHead() {
        return head;
    }
    public void setHead(HeadBean head) {
        this.head = head;
    }
    public QueryBodyBean getBody() {
        return body;
    }
    public void setBody(QueryBodyBean body) {
        this.body = body;
    }
    
    @Override
    public String toString() {
        // Calls getters on both parts directly, so head and body must be set first or this throws
        // NullPointerException.
        return "[head.getSeq()]"+head.getSeq()+"-->"+"[head.getStatus()]"+head.getStatus()+"-->"+
        "[head.getType()]"+head.getType()+"-->[body.getDescription()]"+body.getDescription()+
        "[body.getDestaccount()]-->"+body.getDestaccount()+"[body.getRelayip()]-->"+body.getRelayip();
     }
}
