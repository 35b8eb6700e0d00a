/* Stand-in for Google Play Billing's purchase; this stand-in's store makes none. */
package com.android.billingclient.api;

public class Purchase {
}
