/*
 * Turns a COP license reply into a list of App records by registering android.sax listeners on the
 * reply's root element. Each App start tag creates a record and appends it to the list. The AppID
 * and License text callbacks then fill whichever record was created last, so the list keeps
 * document order.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.tallavik.synapsesdk.App;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the license requests: one App per AppList/App element.
 */
public class GetLicenseCodeResponse extends CopResponse
{
    private List<App> m_appList;
    private App m_current;

    public List<App> GetAppList()
    {
        return m_appList;
    }

    @Override
    protected void Parse(RootElement root)
    {
        // A new list is created on every Parse and is null before the first one.
        m_appList = new ArrayList<App>();

        Element app = root.getChild("AppList").getChild("App");

        // The start callback fires before any child text, so m_current is set before the AppID and
        // License listeners write to it. A second AppID inside the same App overwrites the first.
        app.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                m_current = new App();
                m_appList.add(m_current);
            }
        });

        app.getChild("AppID").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                m_current.AppID = body;
            }
        });

        app.getChild("License").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                m_current.License = body;
            }
        });
    }
}
