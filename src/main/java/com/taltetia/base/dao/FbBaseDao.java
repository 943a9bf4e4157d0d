/*
 * Common serializable and cloneable root type for the app's data objects.
 */
package com.taltetia.base.dao;

import java.io.Serializable;

public abstract class FbBaseDao implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
}
