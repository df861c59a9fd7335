/*
 * Plain data holder for a linked account record: a union id, a verification flag, a primary marker
 * and a timestamp, all in public fields read and written directly. Equality and hashing use only
 * the union id. Two records that differ only in flags or timestamp therefore count as the same
 * entry in sets and maps.
 */
package com.tallavik.synapsesdk;

public class WeChatData {
    public String  UnionId;
    public boolean Verified;
    public int     Primary;
    public long    TimeStamp;

    /**
     * The no-argument and three-argument constructors both leave TimeStamp at -1; only the
     * four-argument form sets it.
     */
    public WeChatData() {
        UnionId = "";
        Verified = false;
        Primary = 1;
        TimeStamp = -1;
    }
    public WeChatData(String unionId, boolean verified, int primary) {
        UnionId = unionId;
        Verified = verified;
        Primary = primary;
        TimeStamp = -1;
    }
    public WeChatData(String unionId, boolean verified, int primary, long timestamp) {
        UnionId = unionId;
        Verified = verified;
        Primary = primary;
        TimeStamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof WeChatData) {
            WeChatData other = (WeChatData) o;

            // Only the union id identifies the account
            return  other.UnionId.equals(UnionId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return UnionId == null ? 0 : UnionId.hashCode();
    }

    @Override
    public String toString() {
        return "WeChatData{" +
                "UnionId='" + UnionId + '\'' +
                ", Verified=" + Verified +
                ", Primary=" + Primary +
                ", TimeStamp=" + TimeStamp +
                '}';
    }
}
