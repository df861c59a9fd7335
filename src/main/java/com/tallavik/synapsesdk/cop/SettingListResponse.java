/*
 * Turns a SettingsList reply into a list of Setting objects, one per Setting element. Listeners on
 * the Name, Path, Data and UpdateTimestamp children fill a single mutable holder. A copy of the
 * holder is appended each time a Setting element closes.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.tallavik.synapsesdk.Setting;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

public class SettingListResponse extends CopResponse
{
    /**
     * Replaced with a new list on every parse, and null before the first one.
     */
    private List<Setting> m_settings;

    public List<Setting> GetSettings()
    {
        return m_settings;
    }

    @Override
    protected void Parse(RootElement root)
    {
        m_settings = new ArrayList<Setting>();

        Element list = root.getChild("SettingsList");
        Element setting = list.getChild("Setting");

        // One shared holder is filled by the child listeners. Its fields are reset to their
        // defaults at the start of each entry.
        final Setting current = new Setting();
        // A freshly constructed Setting supplies the default values used to reset the holder.
        final Setting blank = new Setting();

        setting.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Without this reset, an entry that lacks a child would inherit that child's value
                // from the previous entry.
                current.Name = blank.Name;
                current.Path = blank.Path;
                current.DataUrl = blank.DataUrl;
                current.Timestamp = blank.Timestamp;
            }
        });

        setting.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // A copy is stored because the holder is reused. Adding the holder itself would
                // leave every list slot pointing at the same, last-filled object.
                m_settings.add(new Setting(current));
            }
        });

        Element name = setting.getChild("Name");
        name.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                current.Name = body;
            }
        });

        Element path = setting.getChild("Path");
        path.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                current.Path = body;
            }
        });

        Element data = setting.getChild("Data");
        data.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The Data element's text is stored as the setting's data URL.
                current.DataUrl = body;
            }
        });

        Element timeStamp = setting.getChild("UpdateTimestamp");
        timeStamp.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try {
                    // A timestamp that is not a valid long is printed and skipped, which keeps the
                    // default set by the reset.
                    current.Timestamp = Long.parseLong(body);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
