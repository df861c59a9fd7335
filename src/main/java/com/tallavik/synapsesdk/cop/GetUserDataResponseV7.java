/*
 * Registers android.sax listeners under the User element so that parsing a user-data reply fills
 * one UserDataV7, field by field, as each element's text ends. Parse makes a fresh UserDataV7 and
 * resets the birth-date parts, then wires plain text fields itself and hands the same User element
 * to four helpers for birth date, email, phone and WeChat logins. The three birth-date listeners
 * share the m_birth fields and rebuild the date each time, so the result holds whatever parts have
 * arrived in any order. Each login helper keeps one scratch object: a start listener resets it,
 * child listeners fill it, and an end listener copies its values into UserDataV7.
 */
package com.tallavik.synapsesdk.cop;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;

import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.HttpUtility;
import com.tallavik.synapsesdk.Language;
import com.tallavik.synapsesdk.Logger;
import com.tallavik.synapsesdk.LoginData;
import com.tallavik.synapsesdk.UserDataV7;
import com.tallavik.synapsesdk.WeChatData;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.xml.sax.Attributes;

public class GetUserDataResponseV7 extends CopResponse {
    
    /**
     * Replaced by a new object on every Parse call, so GetUserDataV7 returns what the latest Parse
     * registered listeners for, and null before any Parse.
     */
    private UserDataV7 m_userData;
    private static final String TAG = "GetUserDataResponse";

    /**
     * Year, zero-based month and day of birth as seen so far; the BirthYear, BirthMonth and
     * BirthDay listeners read all three and write their own.
     */
    private int m_birthYear;
    private int m_birthMonth;
    private int m_birthDay;

    public UserDataV7 GetUserDataV7() {
        return m_userData;
    }

    /**
     * Only registers listeners; no field is set until the XML is pushed through this root
     * element's content handler.
     */
    protected void Parse(RootElement root){
        m_userData = new UserDataV7();

        // Resets the birth parts so a reused response does not mix in a previous document's date;
        // month 0 is January in Calendar and day 0 rolls back to the last day of the previous
        // month.
        m_birthYear = 1990;
        m_birthMonth = 0;
        m_birthDay = 0;

        Element eUser = root.getChild("User");

        // Text listeners return early on an empty body so an empty element leaves the field unset,
        // and catch every exception so one bad field is logged without stopping the rest.
        eUser.getChild("razer-id").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    m_userData.SetRazerId(body);
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating razer-id", ex);
                }
            }
        });
        eUser.getChild("LastName").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    m_userData.SetLastName(body);
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating LastName", ex);
                }
            }
        });
        eUser.getChild("FirstName").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    m_userData.SetFirstName(body);
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating FirstName", ex);
                }
            }
        });
        eUser.getChild("Nickname").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    m_userData.SetNickname(body);
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating Nickname", ex);
                }
            }
        });
        eUser.getChild("City").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    m_userData.SetCity(body);
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating Nickname", ex);
                }
            }
        });
        eUser.getChild("Country").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    m_userData.SetCountry(body);
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating Nickname", ex);
                }
            }
        });
        eUser.getChild("Gender").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    // Matches are case-insensitive. An empty body matches nothing and is skipped
                    // without a log, while any other unknown value is logged at debug level and
                    // leaves the gender unset.
                    if (body.equalsIgnoreCase("human")) { m_userData.SetGender(Gender.human); }
                    else if (body.equalsIgnoreCase("female")) { m_userData.SetGender(Gender.female); }
                    else if (body.equalsIgnoreCase("male")) { m_userData.SetGender(Gender.male); }
                    else if (body.length() != 0) { Logger.d(TAG, "Unrecognized gender: " + body); }
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating Gender", ex);
                }
            }
        });
        eUser.getChild("fitnessInfo").getChild("unit-height").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    // Height and weight units are parsed separately and may differ; an empty body
                    // is skipped silently, while an unknown word is only logged.
                    if (body.equalsIgnoreCase("metric")) { m_userData.SetHeightFitnessUnit(FitnessUnit.Metric); }
                    else if (body.equalsIgnoreCase("imperial")) { m_userData.SetHeightFitnessUnit(FitnessUnit.Imperial); }
                    else if (body.length() != 0) { Logger.d(TAG, "Unrecognized fitness unit: " + body); }
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating fitness unit", ex);
                }
            }
        });
        eUser.getChild("fitnessInfo").getChild("unit-weight").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (body.equalsIgnoreCase("metric")) { m_userData.SetWeightFitnessUnit(FitnessUnit.Metric); }
                    else if (body.equalsIgnoreCase("imperial")) { m_userData.SetWeightFitnessUnit(FitnessUnit.Imperial); }
                    else if (body.length() != 0) { Logger.d(TAG, "Unrecognized fitness unit: " + body); }
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating fitness unit", ex);
                }
            }
        });
        eUser.getChild("fitnessInfo").getChild("weight").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    // Float.valueOf turns "72.5" into 72.5f. A non-numeric body throws
                    // NumberFormatException, which the catch logs, leaving the weight unset.
                    m_userData.SetWeight(Float.valueOf(body));
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating weight", ex);
                }
            }
        });
        eUser.getChild("fitnessInfo").getChild("height").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    m_userData.SetHeight(Float.valueOf(body));
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating height", ex);
                }
            }
        });
        eUser.getChild("fitnessInfo").getChild("time-zone").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    m_userData.SetTimezone(body);
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating time zone", ex);
                }
            }
        });
        eUser.getChild("fitnessInfo").getChild("push-notifications").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    // Only the integer 1 gives true, so "0" or "2" give false. A non-integer such
                    // as "yes" throws inside Integer.valueOf and leaves the flag unset.
                    m_userData.SetPushNotification(Integer.valueOf(body) == 1);
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating push notification", ex);
                }
            }
        });
        eUser.getChild("fitnessInfo").getChild("automatic-time-zone").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    m_userData.SetAutoTimezone(Integer.valueOf(body) == 1);
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating auto time zone", ex);
                }
            }
        });
        eUser.getChild("fitnessInfo").getChild("automatic-location").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    m_userData.SetAutoLocation(Integer.valueOf(body) == 1);
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating auto time zone", ex);
                }
            }
        });
        eUser.getChild("Language").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    // Codes compare case-insensitively and as whole strings, so "FR-ca" maps to
                    // FrenchCanadian and "fr" only to French, whatever their order. Any other code
                    // is logged and leaves the language unset.
                    if (body.equalsIgnoreCase("de")) { m_userData.SetLanguage(Language.German); }
                    else if (body.equalsIgnoreCase("en")) { m_userData.SetLanguage(Language.English); }
                    else if (body.equalsIgnoreCase("es")) { m_userData.SetLanguage(Language.Spanish); }
                    else if (body.equalsIgnoreCase("fr")) { m_userData.SetLanguage(Language.French); }
                    else if (body.equalsIgnoreCase("fr-CA")) { m_userData.SetLanguage(Language.FrenchCanadian); }
                    else if (body.equalsIgnoreCase("ja")) { m_userData.SetLanguage(Language.Japanese); }
                    else if (body.equalsIgnoreCase("kr")) { m_userData.SetLanguage(Language.Korean); }
                    else if (body.equalsIgnoreCase("pt-BR")) { m_userData.SetLanguage(Language.Portuguese); }
                    else if (body.equalsIgnoreCase("ru")) { m_userData.SetLanguage(Language.Russian); }
                    else if (body.equalsIgnoreCase("zh-CN")) { m_userData.SetLanguage(Language.ChineseSimplified); }
                    else if (body.equalsIgnoreCase("zh-TW")) { m_userData.SetLanguage(Language.ChineseTraditional); }
                    else { Logger.d(TAG, "Unrecognized language: " + body); }
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating weight", ex);
                }
            }
        });
        eUser.getChild("Locale").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    m_userData.SetLocale(body);
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating weight", ex);
                }
            }
        });
        eUser.getChild("Avatar").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    // The URL is stored before the bitmap call, so it is kept even if
                    // HttpGetBitmap throws. That call runs inside the parse callback, so parsing
                    // waits until it returns.
                    m_userData.SetAvatarUrl(body);
                    m_userData.SetAvatar(HttpUtility.getInstance().HttpGetBitmap(body));
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating avatar", ex);
                }
            }
        });
        eUser.getChild("AboutMe").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                   m_userData.SetAboutMe(body);
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating Nickname", ex);
                }
            }
        });

        // The helpers add further listeners to the same User element. Listeners fire by element
        // name as the document is read, not in the order they are registered.
        PopulateBirthDate(eUser);
        PopulateEmailData(eUser);
        PopulatePhoneData(eUser);
        PopulateWeChatData(eUser);
    }

    /**
     * Each listener stores its part and then rebuilds the date from all three, relying on
     * GregorianCalendar's default lenient rollover. For year 1985, month 3 and day 14 arriving in
     * that order, the date goes from Dec 31 1984 to Feb 28 1985 and then to Mar 14 1985.
     */
    private void PopulateBirthDate(Element eUser){
        eUser.getChild("BirthYear").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    // Integer.valueOf throws on non-numeric text. The catch logs it and keeps the
                    // last date already set.
                    m_birthYear = Integer.valueOf(body);
                    GregorianCalendar gc = new GregorianCalendar(m_birthYear, m_birthMonth, m_birthDay);
                    m_userData.SetBirthdate(gc.getTime());
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating BirthYear", ex);
                }
            }
        });
        eUser.getChild("BirthMonth").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    // XML months are one-based and Calendar months are zero-based, so "3" becomes
                    // 2, which is March.
                    m_birthMonth = Integer.valueOf(body) - 1;
                    GregorianCalendar gc = new GregorianCalendar(m_birthYear, m_birthMonth, m_birthDay);
                    m_userData.SetBirthdate(gc.getTime());
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating BirthMonth", ex);
                }
            }
        });
        eUser.getChild("BirthDay").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                try{
                    if (TextUtils.isEmpty(body)) { return; }
                    // Day 0 and days past the month's end roll over rather than fail; for example,
                    // day 31 with month "4" becomes May 1.
                    m_birthDay = Integer.valueOf(body);
                    GregorianCalendar gc = new GregorianCalendar(m_birthYear, m_birthMonth, m_birthDay);
                    m_userData.SetBirthdate(gc.getTime());
                }
                catch(Exception ex){
                    Logger.e(TAG, "Exception populating BirthDay", ex);
                }
            }
        });
    }

    /**
     * One LoginData is reused for every email element. The start listener clears Login, Verified
     * and TimeStamp so one entry's values do not carry into the next.
     */
    private void PopulateEmailData(Element eUser){
        // Declared final so the anonymous listeners can capture it. One instance serves every
        // email element in turn.
        final LoginData currentLogin = new LoginData();
        eUser.getChild("login").getChild("emails").getChild("email").setStartElementListener(new StartElementListener(){
            @Override
            public void start(Attributes attributes) {
                currentLogin.Login = "";
                currentLogin.Verified = false;
                currentLogin.TimeStamp = -1L;
            }
        });
        // An empty address leaves Login as the "" set by the start listener.
        eUser.getChild("login").getChild("emails").getChild("email").getChild("address").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                if (TextUtils.isEmpty(body)) { return; }
                currentLogin.Login = body;
            }
        });
        eUser.getChild("login").getChild("emails").getChild("email").getChild("status").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                // An unrecognised status is logged at error level and leaves Verified as it
                // already was, which is false after the reset unless an earlier status element in
                // the same email set it.
                if (body.equalsIgnoreCase("verified")) {
                    currentLogin.Verified = true;
                } else if (body.equalsIgnoreCase("unverified")) {
                    currentLogin.Verified = false;
                } else {
                    Logger.e(TAG, "Unknown status: " + body);
                }
            }
        });
        eUser.getChild("login").getChild("emails").getChild("email").getChild("create-ts").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                // Unlike the User fields, this has no try/catch, so a non-numeric timestamp throws
                // out of the listener. With no create-ts element, TimeStamp stays -1.
                currentLogin.TimeStamp = Long.parseLong(body);
            }
        });
        eUser.getChild("login").getChild("emails").getChild("email").setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Fires at each closing email tag and passes field values, not the scratch object,
                // so the next reset cannot alter an entry already added. An email with no children
                // still adds "", false and -1.
                m_userData.AddEmailLogin(currentLogin.Login, currentLogin.Verified, currentLogin.TimeStamp);
            }
        });
    }

    /**
     * Works like the email helper, but for phone elements with a number child, and stores each
     * entry through AddPhoneLogin.
     */
    private void PopulatePhoneData(Element eUser){
        // A separate scratch object from the email one, so phone and email entries never share
        // values.
        final LoginData currentLogin = new LoginData();
        eUser.getChild("login").getChild("phones").getChild("phone").setStartElementListener(new StartElementListener(){
            @Override
            public void start(Attributes attributes) {
                currentLogin.Login = "";
                currentLogin.Verified = false;
                currentLogin.TimeStamp = -1L;
            }
        });
        eUser.getChild("login").getChild("phones").getChild("phone").getChild("number").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                if (TextUtils.isEmpty(body)) { return; }
                currentLogin.Login = body;
            }
        });
        eUser.getChild("login").getChild("phones").getChild("phone").getChild("status").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                if (body.equalsIgnoreCase("verified")) {
                    currentLogin.Verified = true;
                } else if (body.equalsIgnoreCase("unverified")) {
                    currentLogin.Verified = false;
                } else {
                    Logger.e(TAG, "Unknown status: " + body);
                }
            }
        });
        eUser.getChild("login").getChild("phones").getChild("phone").getChild("create-ts").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                currentLogin.TimeStamp = Long.parseLong(body);
            }
        });
        eUser.getChild("login").getChild("phones").getChild("phone").setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Called once per closing phone tag with the values gathered since its start tag.
                m_userData.AddPhoneLogin(currentLogin.Login, currentLogin.Verified, currentLogin.TimeStamp);
            }
        });
    }

    private void PopulateWeChatData(Element eUser){
        // One WeChatData serves every wechat element; its start listener clears UnionId and
        // Verified before each entry.
        final WeChatData currentLogin = new WeChatData();
        eUser.getChild("login").getChild("thirdparty").getChild("wechat").setStartElementListener(new StartElementListener(){
            @Override
            public void start(Attributes attributes) {
                currentLogin.UnionId = "";
                currentLogin.Verified = false;
            }
        });
        eUser.getChild("login").getChild("thirdparty").getChild("wechat").getChild("union-id").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                if (TextUtils.isEmpty(body)) { return; }
                currentLogin.UnionId = body;
            }
        });
        eUser.getChild("login").getChild("thirdparty").getChild("wechat").getChild("status").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (TextUtils.isEmpty(body)) {
                    return;
                }
                if (body.equalsIgnoreCase("verified")) {
                    currentLogin.Verified = true;
                } else if (body.equalsIgnoreCase("unverified")) {
                    currentLogin.Verified = false;
                } else {
                    Logger.e(TAG, "Unknown status: " + body);
                }
            }
        });
        eUser.getChild("login").getChild("thirdparty").getChild("wechat").getChild("primary").setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                if (TextUtils.isEmpty(body)) { return; }
                // Integer.parseInt has no try/catch here, so a non-numeric primary value throws
                // out of the listener.
                currentLogin.Primary = Integer.parseInt(body);
            }
        });
        eUser.getChild("login").getChild("thirdparty").getChild("wechat").setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Fires at each closing wechat tag and passes the scratch object's current field
                // values to AddWechatData.
                m_userData.AddWechatData(currentLogin.UnionId, currentLogin.Verified, currentLogin.Primary, currentLogin.TimeStamp);
            }
        });
    }
}
