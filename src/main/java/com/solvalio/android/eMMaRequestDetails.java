/*
 * One server call: idws selects the handling in eMMaBaseSDK's callbacks, and response holds the
 * reply text.
 */
package com.solvalio.android;

import java.util.HashMap;
import java.util.Map;

/**
 * What a request to the server asks for, and the reply it got.
 *
 */
class eMMaRequestDetails
{
    int idws;
    String tag;
    Map<String,String> parameters = new HashMap<String,String>();
    String response;
}
