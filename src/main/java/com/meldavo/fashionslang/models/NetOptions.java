/*
 * Carries a single option flag, premoderate, which starts as true.
 */
package com.meldavo.fashionslang.models;

public class NetOptions {
    public boolean premoderate = true;
}
