package com.android.shangjieba.entity;

import java.io.Serializable;

/**
 * The category of a SKU.
 */
public class Category implements Serializable {
}
