/*
 * Holds a login identifier with a verification flag and a timestamp, where -1 marks a timestamp
 * the chosen constructor did not receive.
 */
package com.tallavik.synapsesdk;

public class LoginData
{
    public String Login;
    public boolean Verified;
    public long TimeStamp;


    public LoginData()
    {
        Login = "";
        Verified = false;
        TimeStamp = -1;
    }

    public LoginData(String id, boolean verified)
    {
        Login = id;
        Verified = verified;
        TimeStamp = -1;
    }

    public LoginData(String id, boolean verified, long timeStamp)
    {
    	Login = id;
        Verified = verified;
        TimeStamp = timeStamp;
    }

    /**
     * Equality and hashCode use only Login, so entries with the same login but different Verified
     * or TimeStamp are equal and a set keeps one of them.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof LoginData)
        {
            LoginData identity = (LoginData) obj;
            return identity.Login.equals(Login);
        }
        else return false;
    }

    public int hashCode()
    {
        return Login == null ? 0 : Login.hashCode();
    }

    public String toString()
    {
        return "LoginData [Login=" + Login + ", Verified="
                + Verified + "]";
    }	
}
