/*
 * Stand-in for the sign-in service: the cookie "session" names a session of sessions.txt
 * (session|user id|user name).
 */
package stubs;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class SignInService {

    public static final String COOKIE = "session";

    /**
     * The signed-in viewer's id and name, or null when the request has no known session.
     */
    public static String[] getViewer(HttpServletRequest request) {
        if (request.getCookies() == null) {
            return null;
        }
        for (Cookie cookie : request.getCookies()) {
            if (COOKIE.equals(cookie.getName())) {
                for (String[] row : StubData.rows("sessions")) {
                    if (row[0].equals(cookie.getValue())) {
                        return new String[] {row[1], row[2]};
                    }
                }
            }
        }
        return null;
    }
}
