package vng.zingme.payment.frontend.credits.service;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import stubs.SignInService;
import vng.zingme.payment.frontend.credits.config.Configuration;
import vng.zingme.payment.frontend.credits.utils.LogUtil;

/**
 * Base of the credits pages: writes a page and checks who is signed in.
 */
public abstract class CreditsCore extends HttpServlet {

    private static Logger logger_ = Logger.getLogger(CreditsCore.class);

    protected void echo(String html, HttpServletResponse response) {
        try {
            response.setContentType("text/html; charset=UTF-8");
            response.getWriter().print(html);
        } catch (IOException ex) {
            logger_.error(LogUtil.stackTrace(ex));
        }
    }

    /**
     * Puts the signed-in viewer's id and name on the request as zme.viewerId and zme.viewerName.
     * Without a viewer it redirects to the sign-in page and returns false.
     */
    protected boolean validUser(HttpServletRequest request, HttpServletResponse response) {
        String[] viewer = SignInService.getViewer(request);
        if (viewer == null) {
            try {
                response.sendRedirect(Configuration.SYSTEM_LOGIN_URL);
            } catch (IOException ex) {
                logger_.error(LogUtil.stackTrace(ex));
            }
            return false;
        }
        request.setAttribute("zme.viewerId", viewer[0]);
        request.setAttribute("zme.viewerName", viewer[1]);
        return true;
    }
}
