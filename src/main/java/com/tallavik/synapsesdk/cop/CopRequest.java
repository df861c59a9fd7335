/*
 * Base class for COP server calls. A subclass sets m_request to an XML body and supplies GetUrl,
 * then calls ExecuteRequest to POST the body or ExecuteGetRequest to fetch the URL. An empty body
 * or a thrown exception is replaced by a failure document from Utilities.GetFailResponse, so
 * callers get a COP document even when the call fails. Requests and responses are logged after
 * SanitizeXml masks credential-like elements. URL and USER_AGENT are static and shared by every
 * request, so changing them affects all later calls.
 */
package com.tallavik.synapsesdk.cop;

import android.text.TextUtils;

import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.SynapseSDK;
import com.tallavik.synapsesdk.Utilities;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class CopRequest {
    protected String m_request = null;
    public static String USER_AGENT = null;

    /**
     * GetUrl implementations append their endpoint path to this value, as in URL +
     * "/1/setting/delete".
     */
    public static String URL = "https://cop.example";
    /**
     * The content type sent with every POST body from ExecuteRequest.
     */
    static final MediaType MEDIA_TYPE_MARKDOWN =
            MediaType.parse("text/x-markdown; charset=utf-8");

    public CopRequest() {}

    /**
     * Posts m_request to GetUrl() and returns the response text. The latency covers only the HTTP
     * call, so it stays 0 when an exception is thrown before the response arrives.
     */
    public String ExecuteRequest() {
        // initialized response
        String responseContent = "";
        // log count time
        long responseLatency = 0;
        try {
            //request url
            String serverUrl = GetUrl();
            // The request is logged before sending, with credential-like elements masked by
            // SanitizeXml.
            LogRequest(m_request,  serverUrl);
            Request.Builder builder = new Request.Builder()
                    .url(serverUrl)
                    .post(RequestBody.create(MEDIA_TYPE_MARKDOWN, m_request));

            // add using agent
            if (USER_AGENT != null) {
                Logger.i("HTTP_Request", "Setting user agent: " + USER_AGENT);
                builder.addHeader("USER_AGENT", USER_AGENT);
            }

            // log HTTP timer, start
            Date startRequest = new Date();

            // create request
            Request request = builder.build();
            // execute request, get response
            responseContent = HttpUtility.getInstance().getStringResponse(request);
            // log HTTP timer, end
            Date endRequest = new Date();
            // calculate time
            responseLatency = endRequest.getTime() - startRequest.getTime();

            // TextUtils.isEmpty is true for both null and "", so either case becomes a failure
            // document with code 4444 instead of an unparseable empty reply.
            if (TextUtils.isEmpty(responseContent)) {
                responseContent = Utilities.getInstance().GetFailResponse(4444, "No response from COP server");
            }
        } catch (Exception ex) {
            Logger.e("HTTP_Exception", "ExecuteRequest failed", ex);
            // Any exception, whether from GetUrl, building the request or the HTTP call, becomes a
            // failure document with code 3801 and the exception text as its message.
            responseContent = Utilities.getInstance().GetFailResponse(3801, ex.toString());
        }
        // Logging sits outside the try, so both real and substituted responses are recorded.
        LogResponse(responseContent, responseLatency);
        return responseContent;
    }

    /**
     * Escapes XML special characters so the text is read as plain content.
     *
     * Replaces ampersand &, less than <, and greater than >
     *
     * @param text normal string that needs to be sanitized
     * @return escaped string
     */
    protected String Sanitize(String text) {
        // The & replacement must run before the others; if it ran later, it would turn the & in
        // &lt; into &amp;lt;. Quotes and apostrophes are left unchanged, and a null text throws
        // NullPointerException from replace.
        String result = "";

        // Replace ampersand &
        result = text.replace("&", "&amp;");

        // Replace less than <
        result = result.replace("<", "&lt;");

        // Replace greater than >
        result = result.replace(">", "&gt;");

        return result;
    }

    /**
     * Builds one element on its own line with the value escaped; for example, BuildTag("Name",
     * "A&B") gives <Name>A&amp;B</Name> followed by a newline. The tag name itself is not escaped.
     */
    protected String BuildTag(String tag, String value) {
        return "<" + tag + ">" + Sanitize(value) + "</" + tag + ">\n";
    }

    /**
     * The boolean, int and float overloads convert to text first and share the escaping path; for
     * example, 2.5f becomes "2.5" and true becomes "true".
     */
    protected String BuildTag(String tag, boolean value) {
        return BuildTag(tag, value ? "true" : "false");
    }

    protected String BuildTag(String tag, int value) {
        return BuildTag(tag, String.valueOf(value));
    }

    protected String BuildTag(String tag, float value) {
        return BuildTag(tag, String.valueOf(value));
    }

    protected abstract String GetUrl();

    private void LogRequest(String request, String url) {
        String sanitizedRequest = SanitizeXml(request);

        Logger.i("HTTP_Request", "COP Request: " + url);
        Logger.xml("HTTP_Request", sanitizedRequest);
    }

    private void LogResponse(String response, long latency) {
        // Inserts a newline between adjacent tags before masking, so the logged size is the length
        // of the masked, reformatted text rather than of the raw body.
        String sanitizedResponse = SanitizeXml(response.replaceAll("><", ">\n<"));

        Logger.i("HTTP_Response", "COP Response: time = " + latency + " size = " + sanitizedResponse.length());
        Logger.xml("HTTP_Response", sanitizedResponse);
    }

    /**
     * Parses the XML, replaces the text of each listed element with "...", and serializes the
     * document back. If parsing or serializing fails, "Sanitization Error" is returned, so a body
     * that cannot be parsed is logged as that placeholder rather than as raw text.
     */
    private String SanitizeXml(String xmlText) {
        String result = "Sanitization Error";

        // getElementsByTagName matches names case-sensitively, so Password and password both have
        // to be listed.
        String[] keys = new String[] {
                "ID",
                "_Token",
                "Token",
                "Password",
                "OldPassword",
                "Password1",
                "Password2",
                "Data",
                "Avatar",
                "password"
        };

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Refuse DTDs so server responses cannot pull in external entities
        try {
            // If the parser does not support this feature, the exception is swallowed and parsing
            // continues with the factory defaults.
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder documentBuilder;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // getBytes uses the platform default charset to turn the text back into bytes for the
            // parser.
            Document document = documentBuilder.parse(new ByteArrayInputStream(xmlText.getBytes()));

            Element rootElement = document.getDocumentElement();
            for (String key : keys) {
                NodeList keyNodes = rootElement.getElementsByTagName(key);
                for(int i = 0; i < keyNodes.getLength(); ++i) {
                    Node keyNode = keyNodes.item(i);

                    // Two cases stay visible: an ID whose text starts with RZR, and a Data element
                    // (matched ignoring case) whose text starts with http. For example,
                    // <ID>RZR123</ID> is kept, while <ID>abc</ID> becomes <ID>...</ID>.
                    if (key.equals("ID") && keyNode.getTextContent().startsWith("RZR")) {
                        // Ignore since it's a razer id. These aren't password tokens
                    }
                    else if (key.equalsIgnoreCase("Data") && keyNode.getTextContent().startsWith("http")) {
                        // Ignore since it's the avatar url. The Avatar tag already gets hidden. This is the data tag
                    }
                    else {
                        keyNode.setTextContent("...");
                    }
                }
            }

            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult formattedResult = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            // A Transformer built with no stylesheet copies the tree as it is, so the output
            // carries the masked text in the same structure.
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, formattedResult);
            result = writer.toString();
        }
        catch (Exception e) {
            Logger.e("HTTP_Exception", "Sanitization failed", e);
        }

        return result;
    }

    /**
     * GET variant: it sends no body and logs no request body, but adds an AUTHORIZATION header of
     * "Nix " plus the four-digit service code; for example, code 42 gives Nix 0042. Empty
     * responses and exceptions are replaced the same way as in ExecuteRequest.
     */
    public String ExecuteGetRequest() {
        String responseContent = "";
        long   responseLatency = 0;

        try {
            String serverUrl = GetUrl();
            Request.Builder builder = new Request.Builder()
                    .url(serverUrl);

            if (USER_AGENT != null) {
                Logger.i("HTTP_Request", "Setting user agent: " + USER_AGENT);
                builder.addHeader("USER_AGENT", USER_AGENT);
            }

            Logger.i("HTTP_Request", "Setting authorization header: " + String.format("Nix %04d", SynapseSDK.GetInstance().GetServiceCode()));
            builder.addHeader("AUTHORIZATION", String.format("Nix %04d", SynapseSDK.GetInstance().GetServiceCode()));

            Date startRequest = new Date();

            Request request = builder.build();
            responseContent = HttpUtility.getInstance().getStringResponse(request);

            Date endRequest = new Date();

            responseLatency = endRequest.getTime() - startRequest.getTime();

            if (TextUtils.isEmpty(responseContent)) {
                responseContent = Utilities.getInstance().GetFailResponse(4444, "No response from COP server");
            }
        }
        catch (Exception ex) {
            Logger.e("HTTP_Exception", "ExecuteRequest failed", ex);
            responseContent = Utilities.getInstance().GetFailResponse(3801, ex.toString());
        }

        LogResponse(responseContent, responseLatency);

        return responseContent;
    }
}
