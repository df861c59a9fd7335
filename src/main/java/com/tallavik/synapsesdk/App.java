package com.tallavik.synapsesdk;

/**
 * One AppList/App entry of a license reply.
 */
public class App
{
    public String AppID;
    public String License;
}
