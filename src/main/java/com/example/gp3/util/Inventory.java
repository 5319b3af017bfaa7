/*
 * Maps product id to Purchase. MHelper.getPurchase fills it with one entry per id.
 */
package com.example.gp3.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by product id.
 */
public class Inventory {
	public Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
}
