package com.solvalio.android;

/**
 * The server keys that a session loads.
 *
 */
class eMMaKeys
{
}
