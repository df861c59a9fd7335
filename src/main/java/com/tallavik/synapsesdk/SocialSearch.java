package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.SearchGetRequest;
import com.tallavik.synapsesdk.cop.SearchPutRequest;

import java.util.List;
import java.util.Map;

/**
 * Links social network IDs to the current user and finds the users linked to such IDs.
 */
class SocialSearch
{
    /**
     * Registers the user's ID on the provider.
     */
    static void Put(SocialProvider provider, String providerId) throws CopException, InvalidTokenException
    {
        SearchPutRequest request = new SearchPutRequest(Authentication.getIntance().GetCurrentUser(), provider, providerId);
        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid())
                throw new CopException(request.GetResponse());
            throw new InvalidTokenException();
        }
    }

    /**
     * Maps each of the provider IDs that COP knows to the value it holds for it.
     */
    static Map<String, String> Get(SocialProvider provider, List<String> providerIds) throws CopException, InvalidTokenException
    {
        SearchGetRequest request = new SearchGetRequest(Authentication.getIntance().GetCurrentUser(), provider, providerIds);
        if (!request.Execute()) {
            if (request.GetResponse().IsTokenValid())
                throw new CopException(request.GetResponse());
            throw new InvalidTokenException();
        }

        return request.GetResponse().GetItems();
    }
}
