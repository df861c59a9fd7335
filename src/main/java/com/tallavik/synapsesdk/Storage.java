package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.CopResponse;
import com.tallavik.synapsesdk.cop.DeleteSettingRequest;
import com.tallavik.synapsesdk.cop.GetSettingRequest;
import com.tallavik.synapsesdk.cop.GetSettingResponse;
import com.tallavik.synapsesdk.cop.PutSettingRequest;
import com.tallavik.synapsesdk.cop.SettingListRequest;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Settings of the current user stored on COP. The key is the setting's path and the sub key its
 * name. Strings are stored as UTF-8, ints as 4 bytes, big-endian. A failure throws
 * InvalidTokenException when the token was refused, and CopException otherwise.
 */
class Storage
{
    static void SetSetting(String key, String subKey, String value) throws CopException, InvalidTokenException
    {
        SetSetting(key, subKey, value.getBytes(StandardCharsets.UTF_8));
    }

    static void SetSetting(String key, String subKey, int value) throws CopException, InvalidTokenException
    {
        SetSetting(key, subKey, ByteBuffer.allocate(4).putInt(value).array());
    }

    static void SetSetting(String key, String subKey, byte[] value) throws CopException, InvalidTokenException
    {
        PutSettingRequest request = new PutSettingRequest(Authentication.getIntance().GetCurrentUser(), key, subKey, value);
        if (!request.Execute())
            Fail(request.GetResponse());
    }

    static void DeleteSetting(String key, String subKey) throws CopException, InvalidTokenException
    {
        DeleteSettingRequest request = new DeleteSettingRequest(Authentication.getIntance().GetCurrentUser(), key, subKey);
        if (!request.Execute())
            Fail(request.GetResponse());
    }

    /**
     * Returns null when the data could not be fetched from the setting's URL.
     */
    static byte[] GetSettingAsBytes(String key, String subKey) throws CopException, InvalidTokenException
    {
        GetSettingRequest request = new GetSettingRequest(Authentication.getIntance().GetCurrentUser(), key, subKey);
        if (!request.Execute())
            Fail(request.GetResponse());

        return request.GetResponse().GetData();
    }

    static String GetSettingAsString(String key, String subKey) throws CopException, InvalidTokenException
    {
        byte[] data = GetSettingAsBytes(key, subKey);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Returns 0 when the data could not be fetched.
     */
    static int GetSettingAsInt(String key, String subKey) throws CopException, InvalidTokenException
    {
        byte[] data = GetSettingAsBytes(key, subKey);
        return data == null ? 0 : ByteBuffer.wrap(data).getInt();
    }

    /**
     * Returns the setting with its name, path, timestamp and data, or null when the request
     * failed with a valid token.
     */
    static SettingData GetSettingNew(String key, String subKey) throws InvalidTokenException
    {
        GetSettingRequest request = new GetSettingRequest(Authentication.getIntance().GetCurrentUser(), key, subKey);
        if (!request.Execute()) {
            if (!request.GetResponse().IsTokenValid())
                throw new InvalidTokenException();
            return null;
        }

        GetSettingResponse response = request.GetResponse();
        SettingData setting = new SettingData();
        setting.Name = response.GetName();
        setting.Path = response.GetPath();
        setting.Timestamp = response.GetTimestamp();
        setting.Data = response.GetData();
        return setting;
    }

    static List<Setting> GetSettingList(String key, String subKey) throws CopException, InvalidTokenException
    {
        SettingListRequest request = new SettingListRequest(Authentication.getIntance().GetCurrentUser(), key, subKey);
        if (!request.Execute())
            Fail(request.GetResponse());

        return request.GetResponse().GetSettings();
    }

    private static void Fail(CopResponse response) throws CopException, InvalidTokenException
    {
        if (response.IsTokenValid())
            throw new CopException(response);

        throw new InvalidTokenException();
    }
}
