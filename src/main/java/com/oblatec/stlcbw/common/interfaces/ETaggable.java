/*
 * Lets an object store and hand back an ETag string.
 */
package com.oblatec.stlcbw.common.interfaces;

public interface ETaggable {
    public void setEtag(String _eTag);
    public String getEtag();
}
