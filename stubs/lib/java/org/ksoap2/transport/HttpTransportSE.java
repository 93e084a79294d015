// Stand-in for a library no registry serves: the HTTP transport of the app's SOAP client.
// Written from the app's callers only.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Posts envelope.bodyOut (a SoapObject) as a SOAP envelope and sets envelope.bodyIn to the first
 * element of the reply's Body, parsed into a SoapObject. A SOAP Fault or a non-2xx reply raises
 * IOException.
 */
public class HttpTransportSE {

    private final String url;
    private final int timeout;

    /** When true, requestDump and responseDump keep the last exchange. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public String getUrl() {
        return url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        if (!(envelope.bodyOut instanceof SoapObject)) {
            throw new IOException("bodyOut must be a SoapObject");
        }
        boolean soap12 = envelope.version >= SoapEnvelope.VER12;
        // The envelope's dotNet flag is never read, so the request XML is the same whether it is
        // true or false; in ksoap2 that flag changes how namespaces are written for the body's
        // elements.
        String request = buildEnvelope((SoapObject) envelope.bodyOut, soap12);
        byte[] requestBytes = request.getBytes(StandardCharsets.UTF_8);
        if (debug) {
            requestDump = request;
            responseDump = null;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        String responseText;
        int status;
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            if (soap12) {
                String type = "application/soap+xml; charset=utf-8";
                if (soapAction != null) {
                    type += "; action=\"" + soapAction + "\"";
                }
                conn.setRequestProperty("Content-Type", type);
            } else {
                conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : "\"" + soapAction + "\"");
            }
            conn.setFixedLengthStreamingMode(requestBytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(requestBytes);
            }
            status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            responseText = in == null ? "" : readAll(in);
        } finally {
            conn.disconnect();
        }
        if (debug) {
            responseDump = responseText;
        }

        if (status < 200 || status >= 300) {
            String fault = null;
            try {
                fault = faultText(responseText);
            } catch (XmlPullParserException | IOException ignored) {
                // not a SOAP reply; report the status alone
            }
            throw new IOException("HTTP " + status + (fault != null ? ": " + fault : ""));
        }
        envelope.bodyIn = parseBody(responseText);
    }

    // ---- request ----

    private static String buildEnvelope(SoapObject body, boolean soap12) {
        String p = soap12 ? "soap12" : "soap";
        String ns = soap12 ? SoapEnvelope.ENV2003 : SoapEnvelope.ENV;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append('<').append(p).append(":Envelope xmlns:xsi=\"").append(SoapEnvelope.XSI)
                .append("\" xmlns:xsd=\"").append(SoapEnvelope.XSD)
                .append("\" xmlns:").append(p).append("=\"").append(ns).append("\">");
        sb.append('<').append(p).append(":Body>");
        writeElement(sb, body, true);
        sb.append("</").append(p).append(":Body>");
        sb.append("</").append(p).append(":Envelope>");
        return sb.toString();
    }

    private static void writeElement(StringBuilder sb, SoapObject obj, boolean declareNamespace) {
        sb.append('<').append(obj.getName());
        if (declareNamespace && obj.getNamespace() != null) {
            sb.append(" xmlns=\"").append(escape(obj.getNamespace())).append('"');
        }
        sb.append('>');
        for (int i = 0; i < obj.getPropertyCount(); i++) {
            String n = obj.getPropertyName(i);
            Object v = obj.getProperty(i);
            if (v instanceof SoapObject) {
                writeElement(sb, (SoapObject) v, false);
            } else {
                sb.append('<').append(n).append('>');
                if (v != null) {
                    sb.append(escape(v.toString()));
                }
                sb.append("</").append(n).append('>');
            }
        }
        sb.append("</").append(obj.getName()).append('>');
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    // ---- reply ----

    private static XmlPullParser newParser(String xml) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /** Moves the parser to the first element inside Body; false when there is none. */
    private static boolean toBodyChild(XmlPullParser parser) throws XmlPullParserException, IOException {
        boolean inBody = false;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                if (inBody) {
                    return true;
                }
                if ("Body".equals(parser.getName())) {
                    inBody = true;
                }
            } else if (event == XmlPullParser.END_TAG && inBody && "Body".equals(parser.getName())) {
                return false;
            }
            event = parser.next();
        }
        return false;
    }

    private static SoapObject parseBody(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = newParser(xml);
        if (!toBodyChild(parser)) {
            throw new IOException("SOAP reply without a Body element");
        }
        if ("Fault".equals(parser.getName())) {
            Object fault = readElement(parser);
            // A Fault inside a 2xx reply is thrown here as an IOException carrying the reason
            // text, and bodyIn stays as it was; ksoap2's serialisation envelope instead stores the
            // fault in bodyIn as a SoapFault.
            throw new IOException("SOAP Fault: " + describeFault(fault));
        }
        String ns = parser.getNamespace();
        SoapObject result = new SoapObject(ns == null || ns.isEmpty() ? null : ns, parser.getName());
        Object content = readElement(parser);
        if (content instanceof SoapObject) {
            SoapObject parsed = (SoapObject) content;
            for (int i = 0; i < parsed.getPropertyCount(); i++) {
                result.addProperty(parsed.getPropertyName(i), parsed.getProperty(i));
            }
        }
        return result;
    }

    private static String faultText(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = newParser(xml);
        if (toBodyChild(parser) && "Fault".equals(parser.getName())) {
            return describeFault(readElement(parser));
        }
        return null;
    }

    /** The fault's reason text (SOAP 1.2 Reason/Text or SOAP 1.1 faultstring), else its toString. */
    private static String describeFault(Object fault) {
        if (fault instanceof SoapObject) {
            SoapObject f = (SoapObject) fault;
            Object reason = f.getProperty("Reason");
            if (reason instanceof SoapObject && ((SoapObject) reason).hasProperty("Text")) {
                return String.valueOf(((SoapObject) reason).getProperty("Text"));
            }
            if (f.hasProperty("faultstring")) {
                return String.valueOf(f.getProperty("faultstring"));
            }
        }
        return String.valueOf(fault);
    }

    /**
     * Reads the element the parser stands on (a START_TAG) up to its END_TAG. An element with
     * child elements becomes a SoapObject holding them as properties; a leaf becomes its text.
     */
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        String ns = parser.getNamespace();
        SoapObject obj = new SoapObject(ns == null || ns.isEmpty() ? null : ns, parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                hasChildren = true;
                String childName = parser.getName();
                obj.addProperty(childName, readElement(parser));
            } else if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT
                    || event == XmlPullParser.ENTITY_REF) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                // A leaf element gives a plain String here (or an empty String when it has no
                // text), where ksoap2 wraps untyped leaf values in SoapPrimitive objects.
                return hasChildren ? obj : text.toString();
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }
}
