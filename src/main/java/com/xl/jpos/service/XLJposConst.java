package com.xl.jpos.service;

/**
 * Constants of the XL services, beside those of JposConst.
 */
public interface XLJposConst {
}
