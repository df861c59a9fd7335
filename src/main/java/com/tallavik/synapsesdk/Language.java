package com.tallavik.synapsesdk;

public enum Language
{
	/**
	 * Undefined sends "en", the same value as English. An unset language therefore reaches the
	 * service as English.
	 */
	Undefined("en"),
    German("de"),
    English("en"),
    Spanish("es"),
    French("fr"),
    FrenchCanadian("fr-CA"),
    Japanese("ja"),
    Korean("kr"),
    Portuguese("pt-BR"),
    Russian("ru"),
    ChineseSimplified("zh-CN"),
    ChineseTraditional("zh-TW");

    /// <summary>
    /// Gets the intended CopValue of a language
    /// </summary>
    /// <returns>Returns string value for use in COP service calls</returns>
    public String GetCopValue()
    {
      return m_copValue;
    }
    
    private final String m_copValue;
    
    private Language(String copValue)
    {
    	m_copValue = copValue;
	}
}
