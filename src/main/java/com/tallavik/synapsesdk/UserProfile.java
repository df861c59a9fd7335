/*
 * Holds a list of named profile items plus an optional avatar bitmap. The list constructor keeps
 * the caller's list itself, looks up its "avatar" item, passes that item's value to
 * HttpUtility.HttpGetBitmap, stores the returned bitmap and removes the item. The no-argument
 * constructor starts with an empty list and no avatar.
 */
package com.tallavik.synapsesdk;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class UserProfile {
    private List<UserProfileItem> m_profileItems;
    private Bitmap m_avatar;

    public UserProfile(List<UserProfileItem> profileItems) {
        m_profileItems = profileItems;
        DownloadAvatar();
    }

    public UserProfile() {
        m_profileItems = new ArrayList<UserProfileItem>();
    }

    /**
     * Scans in list order, comparing names without regard to case, and returns the first match, or
     * null if no item matches.
     */
    public UserProfileItem GetItem(String name) {
        for (int i = 0; i < m_profileItems.size(); i++) {
            if (m_profileItems.get(i).Name.equalsIgnoreCase(name)) {
                return m_profileItems.get(i);
            }
        }

        return null;
    }

    public Bitmap GetAvatar() {
        return m_avatar;
    }
    public void SetAvatar(Bitmap bm) { m_avatar = bm;}

    public List<UserProfileItem> GetProfileItems() {
        return m_profileItems;
    }

    /**
     * After loading, the item is removed from the caller's own list, so GetItem("avatar") then
     * returns null.
     */
    private void DownloadAvatar() {
        UserProfileItem avatarItem = GetItem("avatar");
        if (avatarItem != null && !TextUtils.isEmpty(avatarItem.Value)) {
            m_avatar = HttpUtility.getInstance().HttpGetBitmap(avatarItem.Value);
            m_profileItems.remove(avatarItem);
        }
        else {
            Logger.i("UserProfile", "Avatar not found");
        }
    }
}
