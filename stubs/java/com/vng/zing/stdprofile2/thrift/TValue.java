/*
 * Stand-in for the profile service's Thrift profile: the fields that the credits page reads.
 */
package com.vng.zing.stdprofile2.thrift;

public class TValue {

    public String displayName;
    public int avatarVersion;

    public String getDisplayName() {
        return displayName;
    }
}
