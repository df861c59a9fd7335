package com.tallavik.synapsesdk;

/**
 * A social network login sent inside the sns element of a sign-up request.
 */
public interface ISocialNetwork
{
    /**
     * Returns the children of the sns element.
     */
    String BuidXml();

    ISocialNetwork Clone();
}
