/*
 * Stand-in for the profile service: profiles.txt (user id|display name|avatar version).
 */
package stubs;

import com.vng.zing.stdprofile2.thrift.TValue;

public class ProfileService {

    /**
     * The user's profile, or null when the service has none.
     */
    public static TValue getProfile(int userID) {
        for (String[] row : StubData.rows("profiles")) {
            if (Integer.parseInt(row[0]) == userID) {
                TValue value = new TValue();
                value.displayName = row[1];
                value.avatarVersion = Integer.parseInt(row[2]);
                return value;
            }
        }
        return null;
    }
}
