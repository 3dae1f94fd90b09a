/*
 * Runs IndexMobileController through Spring's mock request and response and checks substrings of
 * the HTML it writes, with a session cookie choosing the viewer. Most tests reach list and detail
 * pages by following links the servlet rendered, so their signed time and hash come from the code
 * under test. signedList signs a list link by hand to test the signature and its time window.
 */
package vng.zingme.payment.frontend.credits.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import vng.zingme.payment.frontend.credits.config.Configuration;
import vng.zingme.payment.thrift.T_Transaction;

/**
 * Drives the servlet as the container does, against the sample data in stubs/data.
 */
public class IndexMobileControllerTest {

    /**
     * JUnit makes a new test object for each test method, so each test starts with its own
     * controller.
     */
    private final IndexMobileController controller = new IndexMobileController();

    private MockHttpServletResponse request(String session, String query) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/m");
        if (session != null) {
            request.setCookies(new Cookie("session", session));
        }
        // A leading '?' is dropped, pairs split on '&' and each on its first '=' only, without URL
        // decoding: "?type=2&time=5&hash=ab" gives type 2, time 5, hash ab. An empty query adds
        // nothing; a pair without '=' would throw.
        for (String pair : query.replaceFirst("^\\?", "").split("&")) {
            if (!pair.isEmpty()) {
                String[] nameValue = pair.split("=", 2);
                request.addParameter(nameValue[0], nameValue[1]);
            }
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        controller.service(request, response);
        return response;
    }

    private String page(String session, String query) throws Exception {
        return request(session, query).getContentAsString();
    }

    /** The first link of the page that matches the pattern. */
    private static String link(String html, String pattern) {
        // The pattern is a regular expression inside the quotes, so callers escape a query's '?';
        // the failure message is the pattern.
        Matcher matcher = Pattern.compile("href=\"(" + pattern + ")\"").matcher(html);
        assertTrue(pattern, matcher.find());
        return matcher.group(1);
    }

    /**
     * Signs a list query as the servlet accepts it: MD5 of "tranx", the secret key, viewer id
     * 1001, name an and the time. It fits only session s1001.
     */
    private static String signedList(long time) {
        return "type=2&time=" + time + "&hash="
                + IndexMobileController.getMD5("tranx" + Configuration.SYSTEM_SECRET_KEY + "1001an" + time);
    }

    private static boolean isHome(String html) {
        return html.contains("class=\"balance\"");
    }

    @Test
    public void statsDumpCountsServedPagesWithoutSignIn() throws Exception {
        // After one served page, the stats request needs no cookie and must show a count cell of
        // 1.
        page("s1001", "");
        String stats = page(null, "stats=stats");
        assertTrue(stats, stats.startsWith("<table") && stats.contains("<td>1</td>"));
    }

    @Test
    public void signInGateRedirectsWithoutAKnownSession() throws Exception {
        // No cookie and an unknown session both redirect to the login URL with an empty body.
        for (String session : new String[] {null, "nobody"}) {
            MockHttpServletResponse response = request(session, "");
            assertEquals(Configuration.SYSTEM_LOGIN_URL, response.getRedirectedUrl());
            assertEquals("", response.getContentAsString());
        }
    }

    @Test
    public void homePageShowsBalanceProfileAppsAndListLink() throws Exception {
        String html = page("s1001", "");
        assertTrue(html, html.contains("<b class=\"balance\">1,250,000</b>"));
        assertTrue(html.contains("Nguyễn Văn An") && html.contains("avatar/75/an.jpg?v=3"));
        assertTrue(isHome(page("s1001", "type=1&time=1&hash=x")));
        // Session s1002 shows balance 0 and an empty name; for s1004 the whole body is the
        // maintenance text.
        String unknown = page("s1002", "");
        assertTrue(unknown, unknown.contains("<b class=\"balance\">0</b>") && unknown.contains("<b></b>"));
        assertEquals(Configuration.SYSTEM_MAINTAIN_TEXT, page("s1004", ""));
    }

    @Test
    public void homePageKeepsFiveEnabledAppsOnePerURL() throws Exception {
        // Each of 30 requests must list exactly five app entries and none of the four listed
        // icons. Splitting on the marker gives one more piece than there are matches, hence the
        // minus one.
        for (int i = 0; i < 30; i++) {
            String html = page("s1001", "");
            assertEquals(5, html.split("class=\"app\"").length - 1);
            for (String left : new String[] {"zing.png", "admin.png", "old.png", "farm2.png"}) {
                assertFalse(left, html.contains(left));
            }
        }
    }

    @Test
    public void forgedOrExpiredLinksShowTheHomePage() throws Exception {
        String list = link(page("s1001", ""), "\\?type=2[^\"]*");
        String detail = link(page("s1001", list), "\\?type=3[^\"]*_tranxid=5014");
        long now = System.currentTimeMillis();
        // Each must fall back to home: a hash whose first character becomes g, which no hex digit
        // is; a digit added to the last parameter; a detail link with a changed tx id but the old
        // hash; a time past the timeout, e.g. 1,801,000 ms ago when it is 30 minutes; and a time a
        // minute ahead.
        String[] forged = {list.replaceFirst("hash=.", "hash=g"), list + "1", detail.replace("5014", "5013"),
            signedList(now - (Configuration.SYSTEM_TIMEOUT * 60000L + 1000)), signedList(now + 60000)};
        for (String query : forged) {
            assertTrue(query, isHome(page("s1001", query)));
        }
        // A fresh link one second old is accepted, so the rejections come from the changes, not
        // from signedList.
        assertTrue(page("s1001", signedList(now - 1000)).contains("#5014"));
    }

    @Test
    public void transactionListPagesFiveAtATime() throws Exception {
        // Five per page, newest first: page 1 numbers rows from 1 with #5014 to #5010 and has no
        // previous-page link; page 2 starts at 6. with #5009 to #5005; page 3 ends at 15. with
        // #5000 and no next-page link.
        String first = page("s1001", link(page("s1001", ""), "\\?type=2[^\"]*"));
        assertTrue(first, first.contains("1. <a") && first.contains("#5010") && !first.contains("#5009"));
        assertFalse(first.contains("Trang trước"));
        String second = page("s1001", link(first, "[^\"]*page=2"));
        assertTrue(second, second.contains("6. <a") && second.contains("#5009") && second.contains("#5005"));
        String third = page("s1001", link(second, "[^\"]*page=3"));
        assertTrue(third, third.contains("15. <a") && third.contains("#5000") && !third.contains("Trang sau"));
        assertTrue(page("s1001", link(third, "[^\"]*page=2")).contains("#5009"));

        // Removing &page=2 from a rendered link leaves the signed base list link; pages 4, 0 and
        // -1 fall back to page 1, while a non-numeric page gives only the maintenance text.
        String list = link(first, "\\?type=2[^\"]*page=2").replace("&page=2", "");
        for (String outOfRange : new String[] {"4", "0", "-1"}) {
            assertTrue(outOfRange, page("s1001", list + "&page=" + outOfRange).contains("<p>Trang 1</p>"));
        }
        assertEquals(Configuration.SYSTEM_MAINTAIN_TEXT, page("s1001", list + "&page=x"));
        String none = page("s1002", link(page("s1002", ""), "\\?type=2[^\"]*"));
        assertTrue(none, none.contains("Chưa có giao dịch nào."));
    }

    @Test
    public void transactionListStatusFollowsResponseCodeAndType() throws Exception {
        String list = link(page("s1001", ""), "\\?type=2[^\"]*");
        StringBuilder statuses = new StringBuilder();
        for (int page = 1; page <= 3; page++) {
            // Group 1 is the tx id and group 3 the status inside <i>, which some rows lack, so
            // 5007 and 5000 record an empty status.
            Matcher row = Pattern.compile("#(\\d+)</a>[^<]*(<i>([^<]*)</i>)?</li>").matcher(page("s1001", list + "&page=" + page));
            while (row.find()) {
                statuses.append(row.group(1)).append('=').append(row.group(3) == null ? "" : row.group(3)).append(' ');
            }
        }
        assertEquals("5014=Đang xử lý 5013=Thành công 5012=Thành công 5011=Thành công 5010=Thành công "
                + "5009=Thành công 5008=Thành công 5007= 5006=Đang xử lý 5005=Đang xử lý 5004=Thành công "
                + "5003=Thành công 5002=Thất bại 5001=Thất bại 5000= ", statuses.toString());
    }

    @Test
    public void transactionDetailShowsOneTransactionWithNeighbourLinks() throws Exception {
        String list = page("s1001", link(page("s1001", ""), "\\?type=2[^\"]*"));
        // The newest detail shows its app icon and name, item names and quantities joined by ';'
        // as stored, and the signed amount -20,000; it has no link to a newer one.
        String newest = page("s1001", link(list, "\\?type=3[^\"]*_tranxid=5014"));
        assertTrue(newest, newest.contains("Mã giao dịch: 5014") && newest.contains("Loại: Thanh toán")
                && newest.contains("Trạng thái: Đang xử lý") && newest.contains("icons/farm.png\" alt=\"\"> Nông Trại")
                && newest.contains("Đã mua Hạt giống;Phân bón (số lượng 2;1) với -20,000 credits."));
        assertFalse(newest.contains("Giao dịch sau"));
        String older = page("s1001", link(newest, "[^\"]*_tranxid=5013"));
        assertTrue(older, older.contains("Mã giao dịch: 5013") && older.contains("Thêm tiền"));
        assertTrue(page("s1001", link(older, "[^\"]*_tranxid=5014")).contains("Mã giao dịch: 5014"));
        assertTrue(page("s1001", link(older, "\\?type=2[^\"]*")).contains("#5014"));

        long time = System.currentTimeMillis();
        // A correctly signed detail link ("tranxdetail", tx id, secret, 1001an, time) for 6001,
        // which getTranx finds nothing for under user 1001, still shows not found.
        String otherUsers = "type=3&_tranxid=6001&time=" + time + "&hash="
                + IndexMobileController.getMD5("tranxdetail6001" + Configuration.SYSTEM_SECRET_KEY + "1001an" + time);
        assertTrue(page("s1001", otherUsers).contains("Không tìm thấy giao dịch."));
    }

    @Test
    public void getTranxFindsNeighboursUpToTheEnds() {
        // getTranx returns the transaction, the next older id and the next newer id, null past
        // either end: 5014 has older 5013 and no newer, 5000 no older and newer 5001.
        Object[] newest = controller.getTranx(1001, "5014");
        assertEquals(5014L, ((T_Transaction) newest[0]).getTxID());
        assertEquals(5013L, newest[1]);
        assertNull(newest[2]);
        Object[] oldest = controller.getTranx(1001, "5000");
        assertNull(oldest[1]);
        assertEquals(5001L, oldest[2]);
        // An id the user lacks and a non-numeric id both give three nulls rather than an
        // exception.
        for (String missing : new String[] {"6001", "abc"}) {
            Object[] none = controller.getTranx(1001, missing);
            assertTrue(none[0] == null && none[1] == null && none[2] == null);
        }
    }

    @Test
    public void failedTransactionsShowTheirDescriptionInsteadOfDetails() throws Exception {
        // Page 3 holds the failed 5002 and 5001; their pages show their own description and no
        // detail paragraph, while the successful 5004 shows its detail paragraph.
        String list = page("s1001", link(page("s1001", ""), "\\?type=2[^\"]*") + "&page=3");
        for (String failed : new String[] {"5002", "5001"}) {
            String html = page("s1001", link(list, "\\?type=3[^\"]*_tranxid=" + failed));
            assertTrue(html, html.contains("Thất bại") && !html.contains("class=\"detail\""));
            assertTrue(html.contains(failed.equals("5002") ? "Không đủ số dư" : "Thẻ không hợp lệ"));
        }
        String succeeded = page("s1001", link(list, "\\?type=3[^\"]*_tranxid=5004"));
        assertTrue(succeeded, succeeded.contains("<p class=\"detail\">Đã nạp 50,000 credits.</p>"));
    }
}
