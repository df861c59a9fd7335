package com.tallavik.synapsesdk;

/**
 * Sign-up data of a new account: login IDs, password, an optional social network login and the
 * profile in UserProfile.
 */
public class SignupRequest
{
    public UserData UserProfile = new UserData();

    private String m_email;
    private String m_phone;
    private String m_password;
    private boolean m_transferPhone;
    private ISocialNetwork m_socialNetwork;

    /**
     * transferPhone moves the phone number from an account that already holds it. The social
     * network is copied, so later changes to it do not reach this request; it may be null.
     */
    public SignupRequest(String email, String phone, String password, boolean transferPhone, ISocialNetwork socialNetwork)
    {
        m_email = email;
        m_phone = phone;
        m_password = password;
        m_transferPhone = transferPhone;
        m_socialNetwork = socialNetwork == null ? null : socialNetwork.Clone();
    }

    public String GetEmail() { return m_email; }

    public String GetPhone() { return m_phone; }

    public String GetPassword() { return m_password; }

    public boolean GetTrasnferPhone() { return m_transferPhone; }

    public boolean HasSocialNetwork() { return m_socialNetwork != null; }

    public ISocialNetwork GetSocialNetwork() { return m_socialNetwork; }
}
