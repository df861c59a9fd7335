/*
 * Describes one profile entry as a public name and value with an access level. The string
 * constructor turns the level text into AccessType through FromString.
 */
package com.tallavik.synapsesdk;

public class UserProfileItem {
    public String Name;
    public String Value;
    public AccessType Access;

    public UserProfileItem(String name, String value, String accessType) {
        Name = name;
        Value = value;
        Access = FromString(accessType);
    }

    public UserProfileItem(String name, String value, AccessType accessType) {
        Name = name;
        Value = value;
        Access = accessType;
    }

    /**
     * Matching ignores case, so "Friends" gives FRIENDS. Null and any other text, such as
     * "everyone", give UNDEFINED.
     */
    private AccessType FromString(String accessType) {
        if (accessType == null) {
            return AccessType.UNDEFINED;
        }
        if (accessType.equalsIgnoreCase("public")) {
            return AccessType.PUBLIC;
        }
        else if (accessType.equalsIgnoreCase("private")) {
            return AccessType.PRIVATE;
        }
        else if (accessType.equalsIgnoreCase("friends")) {
            return AccessType.FRIENDS;
        }
        else {
            return AccessType.UNDEFINED;
        }
    }

    public enum AccessType {
        UNDEFINED,
        PUBLIC,
        FRIENDS,
        PRIVATE
    }
}
