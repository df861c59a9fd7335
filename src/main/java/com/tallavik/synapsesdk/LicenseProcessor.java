/*
 * Runs three license calls (get, put with a redeem code, post with app details) through their
 * request objects and turns failure into exceptions. Each method executes its request and returns
 * the response's app list on success. On failure it throws CopException, carrying the response,
 * when the response still reports a valid token, and InvalidTokenException otherwise.
 */
package com.tallavik.synapsesdk;

import com.tallavik.synapsesdk.cop.GetLicenseCodeRequest;
import com.tallavik.synapsesdk.cop.PostLicenseCodeRequest;
import com.tallavik.synapsesdk.cop.PutLicenseCodeRequest;

import java.util.List;

public class LicenseProcessor {
    private static LicenseProcessor instance;
    /**
     * The private constructor leaves getInstance as the only way to obtain an instance.
     */
    private LicenseProcessor() {}

    public static LicenseProcessor getInstance() {
        if (instance == null) {
            synchronized (LicenseProcessor.class) {
                if (instance == null) {
                    instance = new LicenseProcessor();
                }
            }
        }
        return instance;
    }

    public List<App> GetLicense(IRazerUser razerUser, String applicationID) throws CopException, InvalidTokenException, NotLoggedInException {
        GetLicenseCodeRequest request = new GetLicenseCodeRequest(razerUser, applicationID);
        // A false result from Execute means the call failed; IsTokenValid then decides which
        // exception the caller sees.
        if (request.Execute())
        {
            return request.GetResponse().GetAppList();
        }
        else
        {
            if (request.GetResponse().IsTokenValid())
            {
                throw new CopException(request.GetResponse());
            }
            else
            {
                throw new InvalidTokenException();
            }
        }
    }
	

	/**
	 * Same flow as GetLicense, with redeemCode forwarded to the request.
	 */
	public List<App> PutLicense(IRazerUser razerUser, String applicationID, String redeemCode) throws CopException, InvalidTokenException, NotLoggedInException {
        PutLicenseCodeRequest request = new PutLicenseCodeRequest(razerUser, applicationID, redeemCode);
        if (request.Execute())
        {
            return request.GetResponse().GetAppList();
        }
        else
        {
            if (request.GetResponse().IsTokenValid())
            {
                throw new CopException(request.GetResponse());
            }
            else
            {
                throw new InvalidTokenException();
            }
        }
    }

	
	/**
	 * Same flow as GetLicense; the app details and devMode are passed to PostLicenseCodeRequest
	 * unchanged and in this order.
	 */
	public List<App> PostLicense(IRazerUser razerUser, String applicationID, String applicationLicense, String applicationVersion, String signatureHash, String amazonAsin, String cohort, boolean devMode) throws CopException, InvalidTokenException, NotLoggedInException {
        PostLicenseCodeRequest request = new PostLicenseCodeRequest(razerUser,
        		applicationID, applicationLicense, applicationVersion, signatureHash, amazonAsin, cohort, devMode);
        if (request.Execute())
        {
            return request.GetResponse().GetAppList();
        }
        else
        {
            if (request.GetResponse().IsTokenValid())
            {
                throw new CopException(request.GetResponse());
            }
            else
            {
                throw new InvalidTokenException();
            }
        }
	}

}
