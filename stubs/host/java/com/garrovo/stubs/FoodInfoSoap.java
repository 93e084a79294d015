// Part of the test stand-in server: the SOAP 1.2 food-info service (getFoodAdditionalInfo) that
// the app's trace tabs query. Written from the app's callers only.
package com.garrovo.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers POSTs carrying a SOAP 1.2 getFoodAdditionalInfo call: it parses the envelope
 * namespace-aware with DOCTYPEs refused, takes the first element in the Body, reads its foodName
 * and tabName children, and looks the pair up through the server's foodInfo. The reply wraps a
 * JSON string, state "0" with result.content or state "NULL" when nothing is stored, escaped as
 * the result element's text; bad envelopes, unknown operations or missing parameters get a Sender
 * fault with HTTP 500, and other methods get 405.
 */
final class FoodInfoSoap {

    static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";
    static final String SERVICE_NS = "http://webservices.example/";
    private static final String CONTENT_TYPE = "application/soap+xml; charset=utf-8";

    private FoodInfoSoap() {
    }

    /** Answers one request to /Portal/Portal.asmx. */
    static void handle(StandInServer server, HttpExchange ex, String method, byte[] body) throws IOException {
        if (!method.equals("POST")) {
            server.log(method + " Portal.asmx -> 405");
            StandInServer.sendBytes(ex, 405, "text/plain; charset=utf-8",
                    "POST a SOAP 1.2 envelope".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Element call;
        try {
            call = bodyChild(parse(body));
        } catch (Exception e) {
            fault(server, ex, "soap12:Sender", "请求不是有效的 SOAP 1.2 消息: " + e.getMessage());
            return;
        }
        if (call == null || !"getFoodAdditionalInfo".equals(call.getLocalName())) {
            fault(server, ex, "soap12:Sender", "未知操作: " + (call == null ? "(空)" : call.getLocalName()));
            return;
        }
        String terminalType = childText(call, "TerminalType");
        String foodName = childText(call, "foodName");
        String tabName = childText(call, "tabName");
        if (foodName == null || tabName == null) {
            fault(server, ex, "soap12:Sender", "缺少参数 foodName 或 tabName");
            return;
        }
        String content = server.foodInfo(foodName, tabName);
        JsonObject json = new JsonObject();
        if (content != null) {
            json.addProperty("state", "0");
            JsonObject result = new JsonObject();
            result.addProperty("content", content);
            json.add("result", result);
        } else {
            json.addProperty("state", "NULL");
        }
        server.log("SOAP getFoodAdditionalInfo(TerminalType=" + terminalType + ", foodName=" + foodName
                + ", tabName=" + tabName + ") -> state " + json.get("state").getAsString());
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:soap12=\"" + SOAP12_NS + "\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap12:Body>"
                + "<getFoodAdditionalInfoResponse xmlns=\"" + SERVICE_NS + "\">"
                + "<getFoodAdditionalInfoResult>" + escape(json.toString()) + "</getFoodAdditionalInfoResult>"
                + "</getFoodAdditionalInfoResponse>"
                + "</soap12:Body></soap12:Envelope>";
        StandInServer.sendBytes(ex, 200, CONTENT_TYPE, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Document parse(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(null);
        return b.parse(new ByteArrayInputStream(body));
    }

    /** The first element inside the SOAP 1.2 Body, or null. */
    private static Element bodyChild(Document doc) {
        Element env = doc.getDocumentElement();
        if (!SOAP12_NS.equals(env.getNamespaceURI()) || !"Envelope".equals(env.getLocalName())) {
            throw new IllegalArgumentException("根元素不是 SOAP 1.2 Envelope");
        }
        NodeList bodies = env.getElementsByTagNameNS(SOAP12_NS, "Body");
        if (bodies.getLength() == 0) {
            throw new IllegalArgumentException("缺少 Body");
        }
        for (Node n = bodies.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
                return n.getTextContent();
            }
        }
        return null;
    }

    private static void fault(StandInServer server, HttpExchange ex, String code, String reason) throws IOException {
        server.log("SOAP fault: " + reason);
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap12:Envelope xmlns:soap12=\"" + SOAP12_NS + "\"><soap12:Body><soap12:Fault>"
                + "<soap12:Code><soap12:Value>" + code + "</soap12:Value></soap12:Code>"
                + "<soap12:Reason><soap12:Text xml:lang=\"zh\">" + escape(reason) + "</soap12:Text></soap12:Reason>"
                + "</soap12:Fault></soap12:Body></soap12:Envelope>";
        StandInServer.sendBytes(ex, 500, CONTENT_TYPE, xml.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
