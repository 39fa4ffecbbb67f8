/*
 * Callback contract for reporting an incoming or an outgoing call with its session identifiers.
 */
package com.privirix.delegate;

public interface ICallLogStateDelegate {
    public void incoming(String mySelfId, String fromId, int remoteSessionId, int remoteMessageType, boolean interrut);
    public void callout(String remoteId, String calloutId, int sessionID, int rid);
}
