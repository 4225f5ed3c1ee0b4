package com.galrerio.activity.ddsz;

/**
 * An element of Xsxx_M.items.
 */
public class XsxxItem_M {
}
