/*
 * Builds a live-class request. With field-name serialization, the capitalized field names become
 * the JSON keys unchanged, e.g. PlanId, so renaming a field changes what is sent.
 */
package com.teldeto.tianyi.bean;

/**
 * The request for live-class events after the given ids, sent as JSON; also carries a message.
 */
public class WebSocketParamsEnty {
    public String MessageType;
    public int UserIdFrom;
    public String UserFlagFrom;
    public int PlanId;
    public int StartTextId;
    public int StartSignalId;
    public int StartGoodId;
    public String Content;
    public int ContentType;
    public int TextLimit;
}
