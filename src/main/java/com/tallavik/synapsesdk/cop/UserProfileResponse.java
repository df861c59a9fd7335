/*
 * Parses a COP XML reply into a UserProfile, turning each child node of the first User element,
 * except ID, into a UserProfileItem with its text and optional access attribute. Any failure is
 * logged and leaves the profile as it was, which is null unless an earlier parse succeeded.
 */
package com.tallavik.synapsesdk.cop;

import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.UserProfile;
import com.tallavik.synapsesdk.UserProfileItem;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserProfileResponse extends CopResponse {

    private UserProfile m_userProfile;

    UserProfileResponse() {
        super();
    }

    public UserProfile GetUserProfile() {
        return m_userProfile;
    }

    @Override
    protected void ParseXml(String xml) {
        try {
            List<UserProfileItem> items = new ArrayList<UserProfileItem>();

            InputStream stream = new ByteArrayInputStream(xml.getBytes());
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations where the parser supports it
            try {
                // Refusing DOCTYPE stops the document from declaring entities; parsers that lack
                // this feature throw here, and parsing goes on without it.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(stream);

            // Only the first User element is read; if there is none, item(0) is null and the
            // resulting exception lands in the catch below.
            NodeList nodeList = doc.getElementsByTagName("User").item(0).getChildNodes();

            // Nodes are not filtered by type, so text and comment nodes between elements also
            // become items under their DOM names.
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);

                String name = node.getNodeName();

                // ignore the ID element.
                if (name.equalsIgnoreCase("ID")) {
                    continue;
                }

                String value = "";

                if (node.getTextContent() != null) {
                    value = node.getTextContent();
                }

                // Stays null when the node has no access attribute; for example, <Name>x</Name>
                // gives value x and access null.
                String accessStatus = null;

                if (node.hasAttributes()) {
                    Node accessNode = node.getAttributes().getNamedItem("access");

                    if (accessNode != null) {
                        accessStatus = accessNode.getNodeValue();
                    }
                }

                UserProfileItem item = new UserProfileItem(name, value, accessStatus);
                items.add(item);
            }

            m_userProfile = new UserProfile(items);
        }
        catch(Exception e) {
            Logger.e(UserProfileResponse.class.getSimpleName(), "Failed to parse response", e);
        }
    }



}
