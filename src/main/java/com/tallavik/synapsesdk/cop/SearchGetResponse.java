/*
 * Collects the reply to a search lookup into a map from each external ID, taken from the key
 * attribute, to the element's text. The element name comes from the constructor, so it matches the
 * provider tag used in the request.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.TextElementListener;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class SearchGetResponse extends CopResponse
{
    private String m_providerTag;
    private Map<String, String> m_items;

    public SearchGetResponse(String providerTag)
    {
        m_providerTag = providerTag;
    }

    public Map<String, String> GetItems()
    {
        return m_items;
    }

    @Override
    protected void Parse(RootElement root)
    {
        // The map is null until Parse runs. A repeated key keeps the last value, and elements
        // without a key are skipped.
        m_items = new HashMap<String, String>();

        Element list = root.getChild("externalids");
        Element item = list.getChild(m_providerTag);
        item.setTextElementListener(new TextElementListener() {
            String m_currentProviderId;

            @Override
            public void start(Attributes attributes) {
                m_currentProviderId = attributes.getValue("key");
            }

            @Override
            public void end(String s) {
                if (m_currentProviderId != null) {
                    m_items.put(m_currentProviderId, s);
                }
            }
        });
    }
}
