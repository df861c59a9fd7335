/*
 * Reads the reply to a setting lookup by registering android.sax listeners under Setting. As the
 * document is read, they copy the Name, Path, Data and UpdateTimestamp text into fields. The Data
 * text is kept as a URL rather than as content, and GetData fetches the bytes from it on request.
 * The getters return parsed values only after a document has been parsed against the root given to
 * Parse.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.tallavik.synapsesdk.HttpUtility;

public class GetSettingResponse extends CopResponse
{
    private String m_path;
    private String m_name;
    private String m_dataUrl;
    /**
     * Stays 0 when UpdateTimestamp is absent or is not a valid long.
     */
    private long m_timestamp;
    
    public String GetPath()
    {
        return m_path;
    }
    
    public String GetName()
    {
        return m_name;
    }
    
    public long GetTimestamp()
    {
        return m_timestamp;
    }
    
    /**
     * Hands the stored Data text to HttpGetBytes on every call. Nothing is cached here, so each
     * call asks HttpUtility again.
     */
    public byte[] GetData()
    {
        return HttpUtility.getInstance().HttpGetBytes(m_dataUrl);
    }
    
    // Protected Methods ===================================================

    @Override
    protected void Parse(RootElement root)
    {
        // The listeners fire only for a Setting element directly under the root; a reply laid out
        // differently leaves every field at its default.
        Element setting = root.getChild("Setting");
        
        setting.getChild("Name").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String l) 
            { 
                m_name = l; 
            }
        });
        
        setting.getChild("Path").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String l) 
            { 
                m_path = l; 
            }
        });
        
        setting.getChild("Data").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String l) 
            { 
                m_dataUrl = l; 
            }
        });
        
        setting.getChild("UpdateTimestamp").setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String l)
            {
                try
                {
                    // Non-numeric text such as "12a" makes parseLong throw. The trace is printed
                    // and the timestamp keeps its earlier value.
                    m_timestamp = Long.parseLong(l);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
