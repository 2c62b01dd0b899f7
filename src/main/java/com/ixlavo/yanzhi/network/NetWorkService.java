/*
 * Sends SOAP 1.2 calls through ksoap2 and turns each reply into JSON. Each method builds a
 * SoapObject named after the remote method in NameSpace. It wraps that in an envelope with dotNet
 * encoding and posts it to ServerUrl with NameSpace plus the method name as the SOAP action. It
 * then parses the response's toString as a JSONObject. Transport and JSON errors are not caught
 * here and reach the caller.
 */
package com.ixlavo.yanzhi.network;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NetWorkService {
    /**
     * The system property "yanzhi.server" takes precedence when set; otherwise the URL is whatever
     * SecurityUtils.desDecrypt returns for these two arguments.
     */
    private static String ServerUrl = System.getProperty("yanzhi.server", SecurityUtils.desDecrypt("DjWAQQpsMX8AArIecRkp7ZJiZXtSOxp13LMkwpPn9DiUcpcHjdjQeBZ7aSKXe8Qo2iLNfK9K7Ho=","KEY_HERE"));
    private static String NameSpace = "http://www.sample-service.example/";

    public static JSONObject CheckAppUpdate(String versionname) throws Exception {
        String methodName = "CheckAppUpdate_B";
        SoapObject rpc = new SoapObject(NameSpace, methodName);
        rpc.addProperty("type", 0);
        rpc.addProperty("localVersion", versionname);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(rpc);
        // The 5000 ms timeout applies only to this call; GetShareContent uses the transport's
        // default.
        HttpTransportSE httpTransport = new HttpTransportSE(ServerUrl,5000);
        httpTransport.call(NameSpace + methodName, envelope);
        Object result = envelope.getResponse();
        return new JSONObject(result.toString());
    }

    public static JSONObject GetShareContent() throws Exception {
        String methodName = "GetShareContent_B";
        SoapObject rpc = new SoapObject(NameSpace, methodName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(rpc);
        HttpTransportSE httpTransport = new HttpTransportSE(ServerUrl);
        httpTransport.call(NameSpace + methodName, envelope);
        Object result = envelope.getResponse();
        return new JSONObject(result.toString());
    }
}
